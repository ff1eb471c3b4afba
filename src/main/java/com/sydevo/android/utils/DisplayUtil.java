package com.sydevo.android.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Android device display config utils
 */

public class DisplayUtil {
    /**
     * Get screen width
     * @return integer width
     */
    public static int getScreenWidth() {
        Resources resources = ApplicationContextHelper.resources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // This is the pixel width for the current orientation, so the value changes on rotation.
        return dm.widthPixels;
    }

    /**
     * Is application orientation portrait
     * @return true if is portrait, or false
     */
    public static boolean isPortrait() {
        Resources resources = ApplicationContextHelper.resources();
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Return system orientation configuration
     * @return true if system orientation is portrait, or false
     */
    public static boolean isSystemPortrait() {
        // System resources follow the device configuration rather than this application's, so the
        // result can differ from isPortrait(). Application resources serve as the fallback.
        Resources resources = Resources.getSystem();
        if (resources == null) {
            resources = ApplicationContextHelper.resources();
        }
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
