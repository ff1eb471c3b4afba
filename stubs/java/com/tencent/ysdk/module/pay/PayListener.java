// Stand-in for the Tencent YSDK (outside SDK, sign-in and billing); recharge result callback.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
