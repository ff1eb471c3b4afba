/*
 * A single title string in the nested Info carries the notice text; there are no setters.
 */
package com.obmenia.sdk.model;

/**
 * Reply of do=pmd: the scrolling notice shown in the pay dialog.
 */
public class PmdResult extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
