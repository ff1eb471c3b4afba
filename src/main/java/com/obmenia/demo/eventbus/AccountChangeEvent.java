/*
 * Marker event; the constructor accepts a user name but keeps nothing.
 */
package com.obmenia.demo.eventbus;

/**
 * Posted when the account's password changed and the player must log in again.
 */
public class AccountChangeEvent {
    public AccountChangeEvent(String uname) {
    }
}
