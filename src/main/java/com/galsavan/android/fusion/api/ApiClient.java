/*
 * Sends form-encoded POST requests to the fusion server and passes the parsed results back through
 * a NetworkListener. Every public entry point goes through post. post builds the form body, wraps
 * the listener in a DisposeDataHandle, picks a response parser by CallbackKind and links the live
 * Call to the caller's sequence number in SequenceNumber. The base URL is shared static state set
 * by setBaseUrl. Until it is set, getApi returns null and every request that depends on it fails
 * at once with code -1. Order and time requests also join the pay group in SequenceNumber before
 * they are sent.
 */
package com.galsavan.android.fusion.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galsavan.android.common.network.NetworkListener;
import com.galsavan.android.common.okhttp.CommonOkHttpClient;
import com.galsavan.android.common.okhttp.exception.OkHttpException;
import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.listener.DisposeDataListener;
import com.galsavan.android.common.okhttp.response.CommonCallback;
import com.galsavan.android.fusion.callback.OrderCallback;
import com.galsavan.android.fusion.callback.ResultLogCallback;
import com.galsavan.android.fusion.callback.TimeCallback;
import com.galsavan.android.fusion.callback.UserCallback;
import com.galsavan.android.fusion.open.network.SequenceNumber;
import com.galsavan.android.fusion.order.AuthRequest;
import com.galsavan.android.fusion.order.PaymentInfo;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Requests to the fusion server (base URL = fusion_url). Results reach the NetworkListener on the
 * main thread; each call is tied to its sequence number so SequenceNumber can cancel it.
 */
public class ApiClient {

    private static final String TAG = "ApiClient";

    public static final String API_TIME = "pay/time";
    public static final String API_ORDER = "pay/order";
    public static final String API_STAT_DEVICE = "stat/device";
    public static final String API_STAT_ROLE = "stat/role";

    /**
     * Volatile so that a URL set on one thread is seen by requests started on another; null means
     * not configured.
     */
    private static volatile String baseUrl = null;

    private ApiClient() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Full URL of an API path, or null while no base URL is set.
     */
    public static String getApi(String path) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        return baseUrl.endsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }

    public static void execute(Activity activity, int sequenceNumber, AuthRequest request, NetworkListener listener) {
        // The URL comes from the AuthRequest, not from baseUrl, so this call does not depend on
        // setBaseUrl. The sequence number is not added to any group here.
        post(request.getUrl(), request.toForm(), sequenceNumber, listener, CallbackKind.USER);
    }

    public static void requestOrder(Context context, int sequenceNumber, PaymentInfo info, NetworkListener listener) {
        // Registering before the post puts the order in the pay group by the time its Call is
        // linked to the number.
        SequenceNumber.getInstance().addSequenceNumber(sequenceNumber, SequenceNumber.GROUP_PAY_REQUEST);
        post(getApi(API_ORDER), info.toForm(), sequenceNumber, listener, CallbackKind.ORDER);
    }

    public static void requestTime(Context context, int sequenceNumber, NetworkListener listener) {
        SequenceNumber.getInstance().addSequenceNumber(sequenceNumber, SequenceNumber.GROUP_PAY_REQUEST);
        // A time request has no form, so post sends an empty form body.
        post(getApi(API_TIME), null, sequenceNumber, listener, CallbackKind.TIME);
    }

    /**
     * Statistics report; the answer is only logged.
     */
    public static void report(String api, Map<String, String> form, int sequenceNumber, NetworkListener listener) {
        // The caller chooses the api path and registers the sequence number itself. The reply is
        // parsed by ResultLogCallback.
        post(getApi(api), form, sequenceNumber, listener, CallbackKind.RESULT);
    }

    /**
     * Chooses which CommonCallback subclass parses the reply. Anything other than USER, ORDER or
     * TIME falls to ResultLogCallback.
     */
    private enum CallbackKind { USER, ORDER, TIME, RESULT }

    private static void post(String url, Map<String, String> form, final int sequenceNumber,
                             final NetworkListener listener, CallbackKind kind) {
        // Covers both a missing base URL, where getApi returned null, and an empty URL in an
        // AuthRequest. The listener gets onError with code -1 and a null extra. Nothing is sent
        // and no Call is linked to the number.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "# >>> [F] no fusion url");
            if (listener != null) {
                listener.onError(sequenceNumber, -1, "no fusion url", null);
            }
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        if (form != null) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                // Null values are sent as empty strings rather than passed to the builder. Fields
                // keep the map's iteration order, so a LinkedHashMap gives a fixed field order.
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();

        // Both outcomes report the sequence number and extra Bundle held by the CommonCallback,
        // not the captured parameter.
        DisposeDataHandle handle = new DisposeDataHandle(new DisposeDataListener<CommonCallback, Object>() {
            @Override
            public void onSuccess(CommonCallback call, Object responseObj) {
                if (listener != null) {
                    listener.onFinish(call.getSequenceNumber(), responseObj, call.getExtra());
                }
            }

            @Override
            public void onFailure(CommonCallback call, OkHttpException reasonObj) {
                // Failures are logged even when no listener was given.
                Log.w(TAG, "# >>> [F] request failed: " + reasonObj.getOkHttpMessage());
                if (listener != null) {
                    listener.onError(call.getSequenceNumber(), reasonObj.getOkHttpCode(), reasonObj.getOkHttpMessage(), call.getExtra());
                }
            }
        });

        // A new empty Bundle for each request, handed to the chosen parser together with the
        // sequence number and the handle.
        Bundle extra = new Bundle();
        CommonCallback callback;
        switch (kind) {
            case USER:
                callback = new UserCallback(sequenceNumber, extra, handle);
                break;
            case ORDER:
                callback = new OrderCallback(sequenceNumber, extra, handle);
                break;
            case TIME:
                callback = new TimeCallback(sequenceNumber, extra, handle);
                break;
            default:
                callback = new ResultLogCallback(sequenceNumber, extra, handle);
                break;
        }
        Call call = CommonOkHttpClient.post(request, callback);
        // Linking the returned Call to the sequence number lets SequenceNumber cancel it by number
        // or group.
        SequenceNumber.getInstance().associationCall(sequenceNumber, call);
    }
}
