/*
 * Three result channels: general results by code and message, pay results with the order, and auth
 * results with the user and an isShowFlow flag.
 */
package com.obmenia;

import com.obmenia.sdk.model.SDKUser;

/**
 * Internal result bus between the SDK parts (BeSdk) and the controller that answers the game.
 */
public interface SdkResultListener {
    void onResult(int code, String msg);

    void onPayResult(int code, String msg, PayParams params);

    void onAuthResult(int code, String msg, SDKUser user, boolean isShowFlow);
}
