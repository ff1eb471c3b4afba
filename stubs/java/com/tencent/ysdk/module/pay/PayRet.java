// Stand-in for the Tencent YSDK (outside SDK, sign-in and billing); recharge result
// (ret 0 and payState 0 = paid, payState 1 = cancelled, 2 = failed; ret != 0: flag says why).
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int payState;
    public int flag;
    public String msg = "";

    public PayRet() {
    }

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + ", msg=" + msg + "}";
    }
}
