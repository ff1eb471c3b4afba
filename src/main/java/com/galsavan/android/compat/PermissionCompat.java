/*
 * Asks the activity, per permission, whether a rationale should be shown, and stops at the first
 * yes.
 */
package com.galsavan.android.compat;

import android.app.Activity;
import android.os.Build;

public class PermissionCompat {

    private PermissionCompat() {
    }

    /**
     * True when the system would show a rationale for at least one of the permissions. Below
     * Android 6.0 there is never one.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        // Activity.shouldShowRequestPermissionRationale exists only from Android 6.0, so the
        // version check keeps older devices from calling a missing method. Null arguments also
        // give false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
