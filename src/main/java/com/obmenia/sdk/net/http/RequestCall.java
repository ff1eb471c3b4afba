/*
 * Sends one built form through HttpUtils.postForm and feeds the answer to a Callback. execute
 * shows the optional LoadingDialog, and each path (reply, transport error, or a throw while
 * starting) closes it before calling dispatchReply or dispatchFailure. Exceptions thrown inside
 * the callback's reply and error handling are caught and logged, so a failing onNext is not turned
 * into onError.
 */
package com.obmenia.sdk.net.http;

import android.content.Context;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.okhttp.MainThreadCallback;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.widget.LoadingDialog;

import java.net.URLEncoder;
import java.util.Map;

/**
 * A built form request. execute sends it once; the progress dialog (if any) is closed before the
 * callback runs.
 */
public class RequestCall {
    private final String url;
    private final Map<String, String> form;
    private final Context progressContext;
    private final String progressMsg;

    RequestCall(String url, Map<String, String> form, Context progressContext, String progressMsg) {
        this.url = url;
        this.form = form;
        this.progressContext = progressContext;
        this.progressMsg = progressMsg;
    }

    public <T extends BaseData> void execute(final Callback<T> callback) {
        if (progressContext != null) {
            LoadingDialog.showDialogForLoading(progressContext, progressMsg, false);
        }
        try {
            HttpUtils.getInstance().postForm(url, encode(form), new MainThreadCallback() {
                @Override
                public void onSuccess(String message) {
                    closeProgress();
                    try {
                        // The url stands as requestData, so onErrorData reports the endpoint, not
                        // the form fields.
                        callback.dispatchReply(url, message);
                    } catch (Exception e) {
                        Log.e("callback of " + url + " failed: " + e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, Exception e) {
                    closeProgress();
                    try {
                        // Without an exception the fixed network-error text is used. The same
                        // message is also passed as the response text, because a transport failure
                        // has no reply body.
                        String msg = e == null ? "网络异常" : e.getMessage();
                        callback.dispatchFailure(code, msg, url, msg);
                    } catch (Exception ex) {
                        Log.e("callback of " + url + " failed: " + ex);
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // a malformed URL is refused by OkHttp before anything is sent
            closeProgress();
            // Code 0 with an empty reply marks a request that was never sent; this failure is
            // delivered synchronously, before execute returns.
            callback.dispatchFailure(0, "请求地址错误: " + e.getMessage(), url, "");
        }
    }

    private void closeProgress() {
        if (progressContext != null) {
            LoadingDialog.cancelDialogForLoading();
        }
    }

    /**
     * Joins key=value pairs with & in map order, each side encoded as UTF-8 form data, with spaces
     * becoming +. For example, {a: "x y", b: ""} gives "a=x+y&b=".
     */
    static String encode(Map<String, String> form) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }
}
