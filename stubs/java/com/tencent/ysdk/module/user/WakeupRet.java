// Stand-in for the Tencent YSDK (outside SDK, sign-in and billing); wake-up notice
// (flag 0 / 3302 same account, 3303 a different account, 3301 needs login).
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public String msg = "";
    /** Account the game was woken with (used by YSDKApi.switchUser(true)). */
    public int platform;
    public String open_id = "";

    public WakeupRet() {
    }
}
