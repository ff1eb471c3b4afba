/*
 * An exception carrying an HTTP response code, a separate numeric code and a message;
 * getOkHttpMessage joins all three into one line.
 */
package com.galsavan.android.common.okhttp.exception;

public class OkHttpException extends Exception {

    private int responseCode;

    private int okHttpCode;

    /**
     * The message is kept only in this field and never passed to Exception, so getMessage()
     * returns null.
     */
    private String message;

    public OkHttpException(int responseCode, int code, String msg) {
        this.responseCode = responseCode;
        this.okHttpCode = code;
        this.message = msg;
    }

    public int getOkHttpCode() {
        return okHttpCode;
    }

    public String getOkHttpMessage() {
        return "Response: " + responseCode + " Code: " + okHttpCode + " Msg: " + message;
    }

    public int getOkHttpResponseCode() {
        return responseCode;
    }
}
