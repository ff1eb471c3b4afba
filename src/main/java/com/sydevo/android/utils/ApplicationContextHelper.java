/*
 * Holds one application Context in a static field and derives common Android services from it on
 * each call. initApplicationContext must run before any service getter, since each one
 * dereferences the stored context. When that context is itself an Application, it also fills the
 * application slot; otherwise initApplication has to set that slot separately.
 */
package com.sydevo.android.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodManager;

/**
 * Application context helper, gives static access to the application context and common services.
 */

public class ApplicationContextHelper {
    private static Context mApplicationContext;
    private static Application mApplication;

    public static ActivityManager activityManager() {
        return (ActivityManager) mApplicationContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static Application application() {
        return mApplication;
    }

    public static Context applicationContext() {
        return mApplicationContext;
    }

    /**
     * Reads an APK file at the given path without installing it, asking only for its metadata; it
     * goes through packageManager(), so it needs the same prior initialisation.
     */
    public static PackageInfo archivePackageInfo(String path) {
        return packageManager().getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
    }

    public static AssetManager assets() {
        return mApplicationContext.getAssets();
    }

    public static void initApplication(Application application) {
        mApplication = application;
    }

    public static void initApplicationContext(Context context) {
        mApplicationContext = context;
        // Lets a single call fill both slots when the caller passes the Application itself.
        if (mApplicationContext instanceof Application) {
            mApplication = (Application) mApplicationContext;
        }
    }

    public static InputMethodManager inputMethodManager() {
        return (InputMethodManager) mApplicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static PackageManager packageManager() {
        return mApplicationContext.getPackageManager();
    }

    public static Resources resources() {
        return mApplicationContext.getResources();
    }

}
