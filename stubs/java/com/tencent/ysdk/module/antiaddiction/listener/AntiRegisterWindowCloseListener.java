// Stand-in for the Tencent YSDK (outside SDK, sign-in and billing); real-name register window closed.
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
