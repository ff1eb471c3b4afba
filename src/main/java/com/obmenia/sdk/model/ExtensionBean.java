/*
 * Model whose only member is a constructor taking two strings.
 */
package com.obmenia.sdk.model;

/**
 * Extension message handed to the game's callback (result code 36) with the channel it came from.
 */
public class ExtensionBean {

    public ExtensionBean(String channelId, String message) {
    }
}
