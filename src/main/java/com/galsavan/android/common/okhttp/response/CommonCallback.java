/*
 * Delivers the result of an OkHttp call on the main thread to a listener. The network-thread
 * callbacks drop canceled calls, read the status code and body, and post the rest to a main-looper
 * Handler. There the body goes through a fixed pipeline: an empty check, the handleRawResponse
 * hook, transform, a JSON check, then parseJson. Each failure reaches the listener as an
 * OkHttpException. Subclasses override the hooks and call notifyDataChanged themselves to report
 * success.
 */
package com.galsavan.android.common.okhttp.response;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galsavan.android.common.JsonChecker;
import com.galsavan.android.common.okhttp.exception.OkHttpException;
import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.listener.DisposeDataListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 在此基础上可以拓展JSON以外的字符串解析或其他
 */
public class CommonCallback<T> implements Callback {
    private static final String LOG_TAG = "CommonCallback";

    protected final String serverErrorMessage = "Server internal error";
    protected final String emptyResponseMessage = "Empty server returned";
    protected final String jsonErrorMessage = "Json format error";
    protected final String otherErrorMessage = "Other exception";

    /**
     * These are passed as the errorCode, separate from the HTTP code: -1 for a network failure in
     * onFailure, -2 for an empty or non-JSON body, and -3 for an exception thrown while
     * processing.
     */
    protected final int networkErrorCode = -1;
    protected final int dataErrorCode = -2;
    protected final int exceptionErrorCode = -3;

    protected int sequenceNumber;  //此次请求的序号

    private Bundle extra;

    private DisposeDataListener listener;

    private Handler mainHandler;

    /**
     * The handle must be non-null because its mListener is read directly. The listener itself may
     * be null, in which case every notification is silently dropped.
     */
    public CommonCallback(int sequenceNumber, Bundle extra, DisposeDataHandle handle) {
        this.sequenceNumber = sequenceNumber;
        this.extra = extra;
        this.listener = handle.mListener;

        // Binding to the main looper makes every listener callback run on the UI thread, whatever
        // thread OkHttp calls back on.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, final IOException exception) {
        if (call.isCanceled()) {
            Log.w(LOG_TAG, "# >>> onFailure: " + exception.getMessage());
            return;  //不回调
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The HTTP code is 0 here because no response was received.
                notifyErrorHappened(0, networkErrorCode, exception.getMessage());
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (call.isCanceled()) {  //请求已取消，忽略这个回调
            Log.w(LOG_TAG, "# >>> onResponse Canceled");
            return;
        }

        final int responseCode = response.code();

        ResponseBody body = response.body();
        // The body is read on the OkHttp thread, before posting. The string() call consumes the
        // stream, so only the resulting text is handed to the main thread.
        final String responseBody = body == null? null : body.string(); //body只能被读取一次

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchResponse(responseCode, responseBody);
            }
        });
    }

    private void dispatchResponse(int responseCode, String responseBody) {
        // This is an empty or whitespace-only body. For example, a 503 with "" gets
        // serverErrorMessage and a 200 with "  " gets emptyResponseMessage. A 5xx with a non-empty
        // body continues to parsing.
        if (responseBody == null || responseBody.trim().equals("")) {
            if (responseCode >= 500 && responseCode < 600) {
                notifyErrorHappened(responseCode, dataErrorCode, serverErrorMessage);
            } else {
                notifyErrorHappened(responseCode, dataErrorCode, emptyResponseMessage);
            }
            return;
        }

        // Any Exception from the hooks, including a subclass's parseJson, is reported as
        // exceptionErrorCode.
        try {
            if (handleRawResponse(responseCode, responseBody)) {
                return;  //如果用户自己处理了原始Response，不再继续解析
            }

            String _responseBody = transform(responseBody);

            // The JSON check runs on the transformed text, not the raw body.
            if (!JsonChecker.isJsonString(_responseBody)) {
                notifyErrorHappened(responseCode, dataErrorCode, jsonErrorMessage);
                return;
            }

            parseJson(responseCode, _responseBody);
        } catch (Exception exception) {
            exception.printStackTrace();
            notifyErrorHappened(responseCode, exceptionErrorCode, otherErrorMessage);
        }
    }

    /**
     * Returning true ends processing, so no JSON check runs and no notification is sent unless the
     * override sends one.
     */
    protected boolean handleRawResponse(int responseCode, String responseBody) {
        return false;
    }

    /**
     * The default does nothing, so no success is reported unless a subclass calls
     * notifyDataChanged.
     */
    protected void parseJson(int responseCode, String responseBody) throws Exception {
        //子类重载
    }

    protected String transform(String content) {
        return content;
    }

    protected void notifyDataChanged(T responseObj) {
        if (listener != null) {
            listener.onSuccess(this, responseObj);
        }
    }

    protected void notifyErrorHappened(int responseCode, int errorCode, String message) {
        if (listener != null) {
            // The listener receives this callback, so it can use getSequenceNumber and getExtra to
            // tell concurrent requests apart.
            listener.onFailure(this, new OkHttpException(responseCode, errorCode, message));
        }
    }

    public Bundle getExtra() {
        return extra;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }
}
