/*
 * Turns a form reply into T and routes it. RequestCall calls dispatchReply with the reply text, or
 * dispatchFailure after a transport error, and these package-private entry points choose which
 * abstract or hook method runs. dispatchFailure always calls onErrorData before onError, so error
 * reports are taken before a subclass reacts.
 */
package com.obmenia.sdk.net.http;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.utils.JsonUtils;

/**
 * Answer of a form request to the channel server, on the main thread. The reply is parsed into T;
 * ret 1 goes to onNext. Every failure goes to onErrorData and then onError: a reply with another
 * ret (given to onErrorJavaBean first in CallBackAdapter), and a transport failure (no
 * connection, HTTP status other than 200, unreadable reply).
 */
public abstract class Callback<T extends BaseData> {
    public static final int SUCCESS = 1;
    /** Code given to onError when the reply could not be parsed. */
    public static final int ERROR_PARSE = -1;

    /**
     * Target class for JsonUtils, fixed per callback, so one instance parses only one reply type.
     */
    private final Class<T> clazz;

    public Callback(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onNext(T t);

    /**
     * @param raw the server's reply text ("" after a transport failure)
     */
    protected abstract void onError(int code, String msg, String raw);

    /**
     * Raw data of a failed request (for error reports): the request URL and the reply text. The
     * code is the server's ret, or the HTTP status (0 without one) after a transport failure.
     */
    public void onErrorData(int code, String errMsg, String requestData, String responseData) {
    }

    /**
     * A reply with a failure ret that parsed; only CallBackAdapter hands it on.
     */
    void onFailedBean(T bean) {
    }

    void dispatchReply(String requestData, String body) {
        T bean;
        try {
            bean = JsonUtils.fromJson(body, clazz);
        } catch (Exception e) {
            bean = null;
        }
        // A parser exception and a null result end the same way, with code ERROR_PARSE; a null
        // body is passed on as "", so onError never gets null raw text.
        if (bean == null) {
            Log.e("unreadable reply of " + requestData + ": " + body);
            dispatchFailure(ERROR_PARSE, "数据异常", requestData, body == null ? "" : body);
            return;
        }
        if (bean.getRet() == SUCCESS) {
            onNext(bean);
        } else {
            // The parsed bean reaches onFailedBean before onError runs. For example, ret 0 gives
            // onFailedBean(bean), then onErrorData(0, msg, url, body), then onError(0, msg, body).
            onFailedBean(bean);
            dispatchFailure(bean.getRet(), bean.getMsg(), requestData, body);
        }
    }

    void dispatchFailure(int code, String msg, String requestData, String responseData) {
        onErrorData(code, msg, requestData, responseData);
        onError(code, msg, responseData);
    }
}
