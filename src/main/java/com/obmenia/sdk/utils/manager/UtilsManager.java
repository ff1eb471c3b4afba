package com.obmenia.sdk.utils.manager;

import android.app.Application;

import com.obmenia.sdk.utils.ApplicationHolder;
import com.obmenia.sdk.utils.CommonUtils;

/**
 * Prepares the SDK's utilities at application start.
 */
public class UtilsManager {
    private static UtilsManager instance;

    private UtilsManager() {
    }

    public static UtilsManager getInstance() {
        if (instance == null) {
            instance = new UtilsManager();
        }
        return instance;
    }

    /**
     * Keeps the application for the utilities and fixes the device id before the first request.
     */
    public void init(Application app) {
        if (ApplicationHolder.get() == null) {
            ApplicationHolder.set(app);
        }
        CommonUtils.getDeviceParams(app);
    }
}
