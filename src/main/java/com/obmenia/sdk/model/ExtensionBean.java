package com.obmenia.sdk.model;

/**
 * Extension message handed to the game's callback (result code 36) with the channel it came from.
 */
public class ExtensionBean {
    private String channelId;
    private String message;

    public ExtensionBean(String channelId, String message) {
        this.channelId = channelId;
        this.message = message;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getMessage() {
        return message;
    }
}
