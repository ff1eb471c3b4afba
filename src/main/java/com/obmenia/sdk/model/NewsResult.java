/*
 * show is an int flag and url a string; both are read-only through the nested Info.
 */
package com.obmenia.sdk.model;

/**
 * Reply of do=news: show 1 = open the news page at url.
 */
public class NewsResult extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private int show;
        private String url;

        public int getShow() {
            return show;
        }

        public String getUrl() {
            return url;
        }
    }
}
