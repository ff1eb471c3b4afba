/*
 * Two-way verdict: success passes the FcmDataInfo, failure passes no reason or code.
 */
package com.obmenia;

import com.obmenia.sdk.model.FcmData;

/**
 * Result of the real-name verification, registered by the game through BeApi.authentication.
 */
public interface AuthenticationCallback {
    void onSuccess(FcmData.FcmDataInfo info);

    void onFail();
}
