/*
 * View-less fragment that issues a permission request under a fixed request code and, when the
 * system answers, reports each permission and then a summary to its observer. Callers record names
 * with addPermission so containsPermission can tell that a request is already in flight, and the
 * result handler clears them.
 */
package com.u2020.sdk.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Headless fragment that makes the system permission request for Permissions and turns the result
 * into PermissionsObserver calls.
 */
public class PermissionsFragment extends Fragment {

    private static final String TAG = "Permissions";
    /**
     * Results carrying any other code are ignored in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;

    private final Set<String> pendingPermissions = new HashSet<String>();
    private PermissionsObserver observer;
    private boolean logging = false;

    public PermissionsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance across configuration changes keeps the observer and the pending
        // set alive until the result arrives.
        setRetainInstance(true);
    }

    public void setObserver(PermissionsObserver observer) {
        this.observer = observer;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }

    public boolean containsPermission(String permission) {
        return pendingPermissions.contains(permission);
    }

    public void addPermission(String permission) {
        pendingPermissions.add(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    void requestPermissions(String[] permissions) {
        // Framework call available from Android M; the answer comes back through
        // onRequestPermissionsResult.
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isGranted(String permission) {
        Activity activity = getActivity();
        if (activity == null) {
            // Both checks need the host activity, so calling them before attach or after detach
            // throws instead of returning a guess.
            throw new IllegalStateException("This fragment must be attached to an activity.");
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isRevoked(String permission) {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("This fragment must be attached to an activity.");
        }
        return activity.getPackageManager().isPermissionRevokedByPolicy(permission, activity.getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        // Read once, so every callback for this result goes to the same observer even if
        // setObserver is called from inside one of them.
        PermissionsObserver current = observer;
        if (current instanceof PermissionsObserver2) {
            ((PermissionsObserver2) current).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            String name = permissions[i];
            pendingPermissions.remove(name);
            // A permission without a matching grant entry counts as denied, and the array is never
            // read past its end.
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // The rationale lookup runs only for denied permissions, so granted ones always report
            // false.
            boolean rationale = !granted && shouldShowRequestPermissionRationale(name);
            log("onRequestPermissionsResult " + name + " granted=" + granted);
            if (!granted) {
                denied.add(name);
            }
            if (current != null) {
                current.onNext(new Permission(name, granted, rationale));
            }
        }

        if (current != null) {
            // Example: with A granted and B denied the observer gets onNext(A), onNext(B),
            // onComplete("B"), then onDenied; when nothing is denied, an empty result included, it
            // gets onComplete("") and onGranted.
            current.onComplete(TextUtils.join(",", denied));
            if (denied.isEmpty()) {
                current.onGranted();
            } else {
                current.onDenied();
            }
        }
    }
}
