/*
 * Read-only model; platform is kept as a string, so "1" must be compared as text.
 */
package com.obmenia.sdk.model;

/**
 * Reply of do=pay on the login URL: platform "1" = own pay dialog, otherwise the pay plugin.
 */
public class PayTypeResult extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String platform;

        public String getPlatform() {
            return platform;
        }
    }
}
