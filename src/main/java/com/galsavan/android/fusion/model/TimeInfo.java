/*
 * Carries the server time parsed by TimeCallback. Only time has a getter; success, code and msg
 * are set there to true, 1 and an empty string.
 */
package com.galsavan.android.fusion.model;

public class TimeInfo {
    private boolean success;
    private int code;
    private String msg;
    private long time;

    public long getTime() {
        return time;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
