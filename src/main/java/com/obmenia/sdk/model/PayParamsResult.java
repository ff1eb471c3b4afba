/*
 * Three read-only strings in the nested Info, reached through getInfo and one getter each.
 */
package com.obmenia.sdk.model;

/**
 * Reply of a pay op: mll is the pay page URL (or the Alipay order string), now and sU go to the
 * web pay page.
 */
public class PayParamsResult extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String mll;
        private String now;
        private String sU;

        public String getMll() {
            return mll;
        }

        public String getNow() {
            return now;
        }

        public String getsU() {
            return sU;
        }
    }
}
