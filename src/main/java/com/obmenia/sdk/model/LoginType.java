/*
 * The platform flag is a string, so compare it as text such as "1", not as a number.
 */
package com.obmenia.sdk.model;

/**
 * Reply of the login-type request: platform "1" = own (Buer) login, "0" = third-party login.
 */
public class LoginType extends BaseData {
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
