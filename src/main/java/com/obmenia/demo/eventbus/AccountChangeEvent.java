package com.obmenia.demo.eventbus;

/**
 * Posted when the account's password changed and the player must log in again.
 */
public class AccountChangeEvent {
    private final String uname;

    public AccountChangeEvent(String uname) {
        this.uname = uname;
    }
}
