/*
 * Pair of account strings with an empty constructor and a two-argument one. There are no setters,
 * so the values are fixed once the object is built.
 */
package com.obmenia.sdk.model;

/**
 * A saved account: user name (u) and password (p).
 */
public class LoginInfo {
    private String u;
    private String p;

    public LoginInfo() {
    }

    public LoginInfo(String u, String p) {
        this.u = u;
        this.p = p;
    }

    public String getU() {
        return u;
    }

    public String getP() {
        return p;
    }
}
