/*
 * Routes the result of permission requests made with one fixed request code to a single weakly
 * held listener. setListener must be called before the request, and handleRequestResult from the
 * activity's result callback. The listener maps the raw results to permission names; the manager
 * splits them into granted and denied lists. Denied permissions are reported, then also passed to
 * either the never-ask or the rationale callback, depending on PermissionCompat.
 */
package com.galsavan.android.utils.permission;

import android.Manifest;
import android.app.Activity;

import com.galsavan.android.compat.PermissionCompat;
import com.galsavan.android.utils.permission.listener.PermissionListener;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 需要请求授予 android.permission.READ_PHONE_STATE 等权限进行适配<p>
 * 请在manifest中加入权限
 */
public class PermissionManager {

    private static final String TAG = "PermissionManager";

    /**
     * 需要申请的权限
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Holds weak references only: if the listener has been garbage collected, handleRequestResult
     * finds nothing and reports no result.
     */
    private static ConcurrentHashMap<Integer, WeakReference<Object>> pendingRequests = new ConcurrentHashMap<Integer, WeakReference<Object>>();

    private PermissionManager() {
    }

    /**
     * Keeps the listener for the result of a request made with request code 65295, which
     * handleRequestResult reports to it. The caller keeps the listener alive until then.
     */
    public static void setListener(PermissionListener listener) {
        // Calling this again replaces the listener stored earlier for the same code.
        pendingRequests.put(65295, new WeakReference<Object>(listener));
    }

    /**
     * Handle request result<br>
     * Activity#onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
     *
     * @param host        Activity
     * @param requestCode request code
     * @param results     grant results
     */
    public static void handleRequestResult(Activity host, int requestCode, int[] results) {

        WeakReference<Object> ref;
        PermissionListener callback = null;

        // Any other request code returns at once, leaving results meant for other components
        // untouched.
        switch (requestCode) {
            case 65295:
                ref = pendingRequests.get(65295);
                if (ref != null) {
                    Object o = ref.get();

                    if (o instanceof PermissionListener) {
                        callback = (PermissionListener) o;
                    }
                }
                break;
            default:
                return;
        }

        // callback
        if (callback != null) {

            // The listener decides how the results array maps to permission names. A mapped value
            // of 0 is put in the denied list and any other value in the granted list; a null value
            // throws NullPointerException on unboxing.
            Map<String, Integer> maps = callback.mapResults(results);
            LinkedList<String> granted = new LinkedList<String>();
            LinkedList<String> denied = new LinkedList<String>();
            for (Map.Entry<String, Integer> e : maps.entrySet()) {
                String permission = e.getKey();
                Integer v = e.getValue();
                if (v == 0) {
                    denied.add(permission);
                } else {
                    granted.add(permission);
                }
            }

            // grant
            if (granted.size() > 0) {
                // Granted permissions are reported before denied ones, and both callbacks can fire
                // in the same call.
                callback.onPermissionGranted(granted.toArray(new String[0]));
            }

            // denied
            if (denied.size() > 0) {
                String[] deniedArray = denied.toArray(new String[0]);

                callback.onPermissionDenied(deniedArray);

                // Exactly one of the two follow-up callbacks runs after onPermissionDenied. When
                // PermissionCompat says no rationale should be shown, the denial is treated as
                // never-ask-again.
                boolean neverAsk = !PermissionCompat.shouldShowRequestPermissionRationale(host, deniedArray);
                if (neverAsk) {
                    callback.onPermissionNeverAskAgain(deniedArray);
                } else {
                    callback.onPermissionRationale(deniedArray);
                }
            }

        }
    }
}
