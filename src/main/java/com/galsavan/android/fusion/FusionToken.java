/*
 * Holds one login result for the game in seven strings that start empty and are set together by
 * the full constructor. No setter exists, so a token keeps its values after it is built. Success
 * depends only on uKey being non-empty. toString prints every field except token.
 */
package com.galsavan.android.fusion;

import android.text.TextUtils;

/**
 * Login token handed to the game. The no-argument form is a failed authorization; a token with a
 * non-empty uKey counts as success.
 */
public class FusionToken {

    private String uKey = "";
    private String sdkUserId = "";
    private String sdkUserName = "";
    private String sdkNickName = "";
    private String token = "";
    private String time = "";
    private String extension = "";

    /**
     * Leaves every field empty, so isSuccess returns false.
     */
    public FusionToken() {
    }

    public FusionToken(String uKey, String sdkUserId, String sdkUserName, String sdkNickName, String token, String time, String extension) {
        this.uKey = uKey;
        this.sdkUserId = sdkUserId;
        this.sdkUserName = sdkUserName;
        this.sdkNickName = sdkNickName;
        this.token = token;
        this.time = time;
        this.extension = extension;
    }

    public boolean isSuccess() {
        // TextUtils.isEmpty treats null and "" alike, so a token built with a null uKey also
        // fails.
        return !TextUtils.isEmpty(uKey);
    }

    public String getUKey() {
        return uKey;
    }

    public String getToken() {
        return token;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        // The token itself is left out of logs.
        return "FusionToken{uKey=" + uKey + ", sdkUserId=" + sdkUserId + ", sdkUserName=" + sdkUserName
                + ", sdkNickName=" + sdkNickName + ", time=" + time + ", extension=" + extension + "}";
    }
}
