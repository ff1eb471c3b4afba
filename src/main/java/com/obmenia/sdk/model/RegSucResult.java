/*
 * sessionId sits at the top level beside ret and msg, while the account name is nested in Info;
 * both are read-only.
 */
package com.obmenia.sdk.model;

/**
 * Reply of a successful registration: the new session and the account name.
 */
public class RegSucResult extends BaseData {
    private String sessionId;
    private Info info;

    public String getSessionId() {
        return sessionId;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String uname;

        public String getUname() {
            return uname;
        }
    }
}
