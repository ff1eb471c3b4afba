// Stand-in for the Tencent YSDK (outside SDK, sign-in and billing); login record
// (flag 0 = logged in; any other flag = no valid login).
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag = -1;
    public String msg = "";
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    private String payToken = "";
    private String accessToken = "";
    private String refreshToken = "";

    public UserLoginRet() {
    }

    public String getPayToken() {
        return payToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** Used by the stand-in YSDKApi to fill a record. */
    public void setTokens(String payToken, String accessToken, String refreshToken) {
        this.payToken = payToken;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", msg=" + msg + ", platform=" + platform
                + ", open_id=" + open_id + ", pf=" + pf + ", pf_key=" + pf_key + "}";
    }
}
