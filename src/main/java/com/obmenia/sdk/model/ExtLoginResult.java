/*
 * Adds only the user object to the shared ret and msg envelope.
 */
package com.obmenia.sdk.model;

/**
 * Reply of do=extLogin (third-party login): the channel user in "info".
 */
public class ExtLoginResult extends BaseData {
    private SDKUser info;

    public SDKUser getInfo() {
        return info;
    }
}
