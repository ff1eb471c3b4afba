/*
 * Adds one string, sessionId, to the ret and msg envelope, with no setter.
 */
package com.obmenia.sdk.model;

/**
 * Reply of the SMS-code requests; sessionId ties the later check of the code to this request.
 */
public class GetVerificationCodeResult extends BaseData {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
