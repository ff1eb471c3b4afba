/*
 * Adapts OkHttp's background-thread Callback so that subclasses receive results on the Android
 * main thread. onResponse and onFailure pack each outcome into a Message and post it to a
 * main-looper Handler. In that Message, arg1 is a success or failure flag, arg2 is an HTTP status
 * or 0, and obj is the body text or error text. The Handler's handleMessage turns the Message into
 * a call to onSuccess or onError. Subclasses implement only those two methods.
 */
package com.obmenia.sdk.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class MainThreadCallback implements Callback {
    private final static int MSG_FAILURE = 0;
    private final static int MSG_SUCCESS = 1;
    private Exception lastException;
    /**
     * Bound to the main looper, so handleMessage, and therefore onSuccess and onError, run on the
     * UI thread whichever thread posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.arg1 == MSG_FAILURE) {
                    if (msg.obj != null) {
                        // The failure text in obj becomes the exception message; obj is null when
                        // an IOException had no message.
                        lastException = new Exception((String) msg.obj);
                    } else {
                        lastException = new Exception("网络异常");
                    }
                    onError(msg.arg2, lastException);
                } else if (msg.arg1 == MSG_SUCCESS) {
                    onSuccess((String) msg.obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onError(msg.arg2, e);
            }
        }
    };

    @Override
    public void onResponse(Call call, Response response) {
        Message message = Message.obtain();
        try {
            if (response.code() == HttpURLConnection.HTTP_OK) {
                if (response.body() != null) {
                    // string() reads the whole body here on the OkHttp thread; a body can be read
                    // only once.
                    message.obj = response.body().string();
                    message.arg1 = MSG_SUCCESS;
                } else {
                    message.obj = "数据异常 : response body is null";
                    message.arg1 = MSG_FAILURE;
                }
            } else {
                if (response.body() != null) {
                    message.obj = response.body().string();
                } else {
                    message.obj = "数据异常 : response body is null";
                }
                message.arg1 = MSG_FAILURE;
            }
            message.arg2 = response.code();
        } catch (Exception e) {
            e.printStackTrace();
            message.obj = "数据异常 : " + e.getMessage();
            message.arg1 = MSG_FAILURE;
            // Code 0 marks a failure that has no usable HTTP status.
            message.arg2 = 0;
        }
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            Message message = Message.obtain();
            message.obj = e.getMessage();
            // A socket timeout reports 408 (HTTP_CLIENT_TIMEOUT); other IOExceptions keep arg2 at
            // 0 from the freshly obtained message.
            if (e instanceof SocketTimeoutException) {
                message.obj = e.getMessage();
                message.arg2 = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            }
            // Connection failures get a prefixed message and code 0.
            if (e instanceof ConnectTimeoutException || e instanceof ConnectException) {
                message.obj = "请求服务器超时请稍后再试: " + e.getMessage();
                message.arg2 = 0;
            }
            message.arg1 = MSG_FAILURE;
            this.handler.sendMessage(message);
        } catch (Exception e1) {
        }
    }

    public abstract void onSuccess(String message);

    public abstract void onError(int code, Exception e);
}
