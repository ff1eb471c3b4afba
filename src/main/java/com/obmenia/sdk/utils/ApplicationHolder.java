/*
 * Static holder for the process's Application: get returns null until set has run, and a later set
 * replaces the value.
 */
package com.obmenia.sdk.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application of the main process, set by BeSdk.onAppCreate.
 */
public class ApplicationHolder {
    private static Application application;

    public static Context get() {
        return application;
    }

    public static void set(Application app) {
        application = app;
    }
}
