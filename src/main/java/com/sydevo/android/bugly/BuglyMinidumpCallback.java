/*
 * An empty callback taking a dump path and a validity flag; calling it does nothing.
 */
package com.sydevo.android.bugly;

public class BuglyMinidumpCallback {

    public static final String TAG = "BuglyMinidumpCallback";

    /**
     * 在c中回调这个方法。
     */
    public void onMinidumpCallback(String dumpPath, boolean pathValid) {
    }
}
