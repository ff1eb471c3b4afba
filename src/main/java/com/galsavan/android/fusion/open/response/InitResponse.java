/*
 * Holds an init result made of an SDK-exit flag and an extension string; the defaults are false
 * and "", and the getter turns a null extension into "".
 */
package com.galsavan.android.fusion.open.response;

/**
 * init 响应类
 */
public class InitResponse {

    private boolean sdkExit;
    private String extension;

    public InitResponse() {
        this.sdkExit = false;
        this.extension = "";
    }

    public InitResponse(boolean sdkExit) {
        this.sdkExit = sdkExit;
        this.extension = "";
    }

    public InitResponse(boolean sdkExit, String extension) {
        this.sdkExit = sdkExit;
        // A null extension is stored as given and only hidden by getExtension.
        this.extension = extension;
    }

    public String getExtension() {
        return this.extension == null ? "" : this.extension;
    }

    public boolean isSDKExit() {
        return this.sdkExit;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSDKExit(boolean sdkExit) {
        this.sdkExit = sdkExit;
    }
}
