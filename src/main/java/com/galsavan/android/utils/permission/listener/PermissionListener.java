/*
 * Base class for the result of one permission request. It keeps the permission names it asked for,
 * maps the platform's grant codes to 1 or 0 for each name, and leaves the four outcome callbacks
 * to subclasses.
 */
package com.galsavan.android.utils.permission.listener;

import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result listener of PermissionManager for one request. It knows the permissions it asked for, so
 * it can pair them with the grant results.
 */
public abstract class PermissionListener {

    private final String[] permissions;

    public PermissionListener(String[] permissions) {
        this.permissions = permissions;
    }

    /**
     * Permission name to 1 when granted, 0 when denied (the form PermissionManager reads).
     */
    public Map<String, Integer> mapResults(int[] grantResults) {
        Map<String, Integer> results = new LinkedHashMap<String, Integer>();
        // The loop runs over the requested names, so extra grant codes are ignored. A name listed
        // twice ends up as one key holding the later result.
        for (int i = 0; i < permissions.length; i++) {
            // A missing or short grantResults counts as denied. For permissions {A, B} and
            // grantResults {PERMISSION_GRANTED}, A maps to 1 and B to 0.
            boolean granted = grantResults != null && i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            results.put(permissions[i], granted ? 1 : 0);
        }
        return results;
    }

    public abstract void onPermissionGranted(String[] permissions);

    public abstract void onPermissionDenied(String[] permissions);

    public abstract void onPermissionNeverAskAgain(String[] permissions);

    public abstract void onPermissionRationale(String[] permissions);
}
