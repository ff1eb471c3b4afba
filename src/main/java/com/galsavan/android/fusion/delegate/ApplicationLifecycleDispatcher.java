/*
 * Receives the application's lifecycle events and writes each one as an info log line under the
 * AppLifecycle tag. It keeps no state and forwards nothing. The Application and configuration
 * arguments are ignored; only the trim level is used, and only for the log.
 */
package com.galsavan.android.fusion.delegate;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

/**
 * Application-level events as FusionSDK receives them. No component of this build listens to
 * them, so they are only logged.
 */
public class ApplicationLifecycleDispatcher {

    private static final String TAG = "AppLifecycle";

    public void attachBaseContext(Application app, Context base) {
        Log.i(TAG, "# >>> [F] application attachBaseContext");
    }

    public void onCreate(Application app) {
        Log.i(TAG, "# >>> [F] application onCreate");
    }

    public void onConfigurationChanged(Application app, Configuration newConfig) {
        Log.i(TAG, "# >>> [F] application onConfigurationChanged");
    }

    public void onLowMemory(Application app) {
        Log.i(TAG, "# >>> [F] application onLowMemory");
    }

    public void onTrimMemory(Application app, int level) {
        // The level is logged as the raw number the caller passes in.
        Log.i(TAG, "# >>> [F] application onTrimMemory: " + level);
    }

    public void onTerminate(Application app) {
        Log.i(TAG, "# >>> [F] application onTerminate");
    }
}
