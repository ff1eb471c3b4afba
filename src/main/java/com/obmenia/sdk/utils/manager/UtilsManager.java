/*
 * Holds a lazily made singleton whose init is called at application start; it keeps no state.
 */
package com.obmenia.sdk.utils.manager;

import android.app.Application;

/**
 * Prepares the SDK's utilities at application start.
 */
public class UtilsManager {
    private static UtilsManager instance;

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private UtilsManager() {
    }

    public static UtilsManager getInstance() {
        if (instance == null) {
            instance = new UtilsManager();
        }
        return instance;
    }

    /**
     * Nothing to prepare: BeSdk.onAppCreate keeps the application itself just before, and the
     * device id is made on its first use.
     */
    public void init(Application app) {
    }
}
