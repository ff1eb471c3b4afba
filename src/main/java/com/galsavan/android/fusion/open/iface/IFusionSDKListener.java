/*
 * Receives the results of FusionSDK calls. Each operation reports a numeric code and a message;
 * init also passes a response object. Authorization passes a FusionToken whose isSuccess decides
 * the outcome, and an account switch arrives as a bare notice.
 */
package com.galsavan.android.fusion.open.iface;

import com.galsavan.android.fusion.FusionToken;
import com.galsavan.android.fusion.open.response.InitResponse;

/**
 * Game-facing callbacks of FusionSDK. Codes: init 1 success / 2 failure; login 4 success, 5
 * failure; logout 8 success / 9 failure; pay 10 success, 11 failure, 502 cancelled; exit 601
 * confirmed, 602 cancelled, 603 exit requested by the platform.
 */
public interface IFusionSDKListener {

    void onInitResponse(int code, InitResponse response);

    void onAuthResponse(FusionToken token);

    void onLoginResponse(int code, String msg);

    void onLogoutResponse(int code, String msg);

    void onPayResponse(int code, String msg);

    void onExitResponse(int code, String msg);

    void onSwitchAccount();
}
