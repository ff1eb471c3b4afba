/*
 * The only payload is the string pay_do inside the nested Info, read through getPay_do.
 */
package com.obmenia.sdk.model;

/**
 * Reply of the pay-channel switch (wx_switch / ali_switch): the op to request the payment with.
 */
public class PayDoPlatform extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String pay_do;

        public String getPay_do() {
            return pay_do;
        }
    }
}
