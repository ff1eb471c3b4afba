/*
 * Stores a single Application in a static field: init replaces it with any non-null argument, and
 * getApp throws NullPointerException until init has run.
 */
package com.sydevo.android.utils;

import android.app.Application;
import android.util.Log;

public class ApplicationHolder {
    private static final String TAG = "a";
    private static Application app = null;

    /**
     * The class is static-only; the constructor throws, so no instance can be made.
     */
    private ApplicationHolder() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static Application getApp() {
        if (app != null) {
            return app;
        }
        if (app == null) {
            throw new NullPointerException("reflect failed.");
        } else {
            return null;
        }
    }

    public static void init(Application app) {
        if (app == null) {
            // A null argument is only logged and leaves any earlier application in place.
            Log.e(TAG, "app is null.");
        } else {
            if (ApplicationHolder.app == null) {
                ApplicationHolder.app = app;
            } else if (!ApplicationHolder.app.equals(app)) {
                ApplicationHolder.app = app;
            }
        }
    }

}
