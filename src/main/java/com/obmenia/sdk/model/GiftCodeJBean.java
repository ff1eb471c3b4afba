/*
 * The code sits in info.code, so check getInfo for null before calling getCode.
 */
package com.obmenia.sdk.model;

/**
 * Reply of do=get_gamecode: the code of the claimed gift bag.
 */
public class GiftCodeJBean extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
