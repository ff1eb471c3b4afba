/*
 * Reply model of a pay query: JsonUtils fills info and its success text, which are read only
 * through the two getters.
 */
package com.obmenia.sdk.model;

/**
 * Reply of op=Payquery: success "1" = the order is paid.
 */
public class WebPayPayquery extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String success;

        public String getSuccess() {
            return success;
        }
    }
}
