/*
 * Mutable envelope with getters and setters, so a reply can also be built in code. Because it is
 * Serializable, every subclass is serializable too. Each subclass adds its own payload field.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;

/**
 * Envelope shared by every reply of the channel server: ret 1 is success, any other ret is a
 * failure described by msg. Subclasses add the reply's own "info" / "data" part.
 */
public class BaseData implements Serializable {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
