/*
 * Holds the user data that UserCallback copies from a successful response, together with success,
 * code and msg. Each getter returns the stored value as is, so a field that was never set reads as
 * null. success, code and msg have setters but no getters.
 */
package com.galsavan.android.fusion.model;

public class UserInfo {
    
    private boolean success;
    private int code;
    private String msg;

    private String ukey;
    private String sdkUserId;
    private String sdkUserName;
    private String sdkNickName;
    private String token;
    /**
     * This is the server's string as received and is not parsed into a number.
     */
    private String time;
    /**
     * This holds the data object's extension text unparsed; no structure is assumed here.
     */
    private String extension;

    public String getUkey() {
        return ukey;
    }
    
    public void setCode(int code) {
        this.code = code;
    }
    
    public void setMsg(String msg) {
        this.msg = msg;
    }
    
    public void setSuccess(boolean success) {
        this.success = success;
    }
    
    public String getSdkUserId() {
        return sdkUserId;
    }
    
    public void setUkey(String ukey) {
        this.ukey = ukey;
    }
    
    public String getSdkUserName() {
        return sdkUserName;
    }
    
    public void setSdkUserId(String sdkUserId) {
        this.sdkUserId = sdkUserId;
    }
    
    public String getSdkNickName() {
        return sdkNickName;
    }
    
    public void setSdkUserName(String sdkUserName) {
        this.sdkUserName = sdkUserName;
    }
    
    public String getToken() {
        return token;
    }
    
    public void setSdkNickName(String sdkNickName) {
        this.sdkNickName = sdkNickName;
    }
    
    public String getTime() {
        return time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtension() {
        return extension;
    }
    
    public void setTime(String time) {
        this.time = time;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
