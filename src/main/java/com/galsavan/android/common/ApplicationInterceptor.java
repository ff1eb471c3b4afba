/*
 * Decides whether application-level callbacks are taken over before anything else handles them. It
 * is a lazily built singleton, and every handle method answers false for any input.
 */
package com.galsavan.android.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Lets a host take over the application callbacks before FusionSDK sees them. No host does in this
 * build, so every handle method answers false (not intercepted).
 */
public class ApplicationInterceptor {

    private ApplicationInterceptor() {
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so all callers
     * get the same instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final ApplicationInterceptor instance = new ApplicationInterceptor();
    }

    public static ApplicationInterceptor getInstance() {
        return InstanceHolder.instance;
    }

    public boolean handleAttachBaseContext(Application app, Context base) {
        return false;
    }

    public boolean handleOnCreate(Application app) {
        return false;
    }

    public boolean handleOnConfigurationChanged(Application app, Configuration newConfig) {
        return false;
    }

    public boolean handleOnTerminate(Application app) {
        return false;
    }
}
