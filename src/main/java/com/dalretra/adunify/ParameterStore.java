/*
 * Reads the application's own manifest meta-data once, in the constructor, and answers every later
 * lookup from that Bundle.
 */
package com.dalretra.adunify;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Ad parameters from the application's manifest meta-data.
 */
public class ParameterStore implements IParametersProvider {

    private final Bundle metaData;

    public ParameterStore(Application application) {
        Bundle data = null;
        try {
            // Without the GET_META_DATA flag, info.metaData would be null even when the manifest
            // declares entries.
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            data = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data
        }
        // Falling back to an empty Bundle means both getters never touch null and simply return
        // the caller's default.
        metaData = data != null ? data : new Bundle();
    }

    @Override
    public String getString(String key, String defaultValue) {
        // Manifest meta-data that looks numeric is stored as a number. An entry written as 123 is
        // therefore not a String, and getString returns the default for it.
        return metaData.getString(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return metaData.getBoolean(key, defaultValue);
    }
}
