/*
 * Mutable user model. userID, username, token and sessionId have both getters and setters, so the
 * object can be filled field by field and then stored. thirdUserID has only a getter, while fcm
 * and bindPhone have only setters.
 */
package com.obmenia.sdk.model;

/**
 * The logged-in channel user handed to the game. Also the "info" of the extLogin reply and kept in
 * SharedPreferences as JSON.
 */
public class SDKUser {
    private String userID;
    private String username;
    private String token;
    private String sessionId;
    private String thirdUserID;
    private int fcm;
    private int bindPhone;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getThirdUserID() {
        return thirdUserID;
    }

    public void setFcm(int fcm) {
        this.fcm = fcm;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }
}
