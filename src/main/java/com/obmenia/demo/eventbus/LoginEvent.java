/*
 * Immutable event with one int code; values other than 1 and 2 are stored unchecked.
 */
package com.obmenia.demo.eventbus;

/**
 * Posted to the login dialogs: 1 = logged in (close), 2 = fall back to phone login.
 */
public class LoginEvent {
    private final int code;

    public LoginEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
