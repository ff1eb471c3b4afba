/*
 * Warms up the shared HTTP client and logs the package name; the Application is used only for that
 * log line.
 */
package com.obmenia;

import android.app.Application;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.okhttp.OkHttpManger;

/**
 * Last step of BeSdk.onAppCreate (main process): builds the shared HTTP client up front, so the
 * first request of the game does not pay for it.
 */
public class ModuleInitializer {

    public static void init(Application app) {
        // Called only for its side effect; the returned client is discarded.
        OkHttpManger.getInstance();
        Log.i("modules initialised for " + app.getPackageName());
    }
}
