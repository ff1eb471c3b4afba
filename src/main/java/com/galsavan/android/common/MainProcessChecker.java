/*
 * Tells whether the code runs in the app's main process by comparing the package name with the
 * current process name. That name is found by matching this process's pid in the ActivityManager's
 * list of running processes. print logs the package name, the process name from ApplicationInfo
 * and the current process name, and stops early when the Context gives no ApplicationInfo.
 */
package com.galsavan.android.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class MainProcessChecker {
    /**
     * The tag comes from MainThreadChecker, so this class's messages appear under that class's
     * name.
     */
    private static final String TAG = MainThreadChecker.class.getSimpleName();

    /**
     * Returns null and does not throw when the Context fails to give ApplicationInfo; print treats
     * null as the signal to stop.
     */
    private static ApplicationInfo getApplicationInfo(Context context) {
        try {
            return context.getApplicationInfo();
        } catch (RuntimeException e) {
            Log.w(TAG, "# >>> [F] Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode.", e);
            return null;
        }
    }

    /**
     * The result stays the empty string when no running process has this pid or when the lookup
     * throws. In both cases isMainProcess compares the package name against that empty string.
     */
    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processName = process.processName;
                }
            }
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        // A secondary process named, for example, "pkg:remote" does not equal the package name
        // "pkg", so this returns false there.
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    public static void print(Context context) {
        try {
            ApplicationInfo info = getApplicationInfo(context);
            if (info == null) {
                Log.i(TAG, "# >>> [F] No ApplicationInfo available, i.e. running on a test Context.");
                return;
            }
            Log.i(TAG, "# >>> [F] packageName: " + info.packageName);
            Log.i(TAG, "# >>> [F] processName: " + info.processName);
            Log.i(TAG, "# >>> [F] currentProcessName: " + getCurrentProcessName(context));
        } catch (Exception e) {
            Log.e(TAG, "# >>> [F] failure", e);
        }
    }


}
