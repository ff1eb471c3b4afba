/*
 * Two outcomes, success and error, each carrying back the caller's sequence number and an extra
 * Bundle.
 */
package com.galsavan.android.common.network;

import android.os.Bundle;

/**
 * Result of an ApiClient request, delivered on the main thread. onFinish gets the parsed model
 * (UserInfo, OrderInfo, TimeInfo or null).
 */
public interface NetworkListener {

    void onFinish(int sequenceNumber, Object result, Bundle extra);

    void onError(int sequenceNumber, int code, String desc, Bundle extra);
}
