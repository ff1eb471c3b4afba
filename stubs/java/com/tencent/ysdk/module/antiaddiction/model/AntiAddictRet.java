// Stand-in for the Tencent YSDK (outside SDK, sign-in and billing); anti-addiction instruction
// (type 1/2 dialog, 3 web page; modal 1 = log the user out).
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int ret;
    public int type;
    public int modal;
    public String title = "";
    public String content = "";
    public String url = "";
    public String ruleFamily = "";

    public AntiAddictRet() {
    }
}
