/*
 * Six callbacks the game implements; init, login, logout and pay report a code and message, login
 * and pay also pass the user or order, and exit answers with a plain flag.
 */
package com.obmenia;

import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.SDKUser;

/**
 * Results of the channel SDK to the game. Codes: init 1; login 4 ok, 5 fail, 6 cancel; logout 8;
 * pay 10 ok, 11 fail, 33 cancel.
 */
public interface SDKCallBack {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, String msg, SDKUser user);

    void onLogoutResult(int code, String msg);

    void onPayResult(int code, String msg, PayParams params);

    void onExitResult(boolean isExit);

    void onExtension(ExtensionBean extensionBean);
}
