/*
 * Checks whether the calling thread is the thread that runs the main Looper.
 */
package com.galsavan.android.common;

import android.os.Looper;

public class MainThreadChecker {

    private static final String TAG = "MainThreadChecker";

    /**
     * Off the main thread it prints a stack trace that points at the caller and returns false; it
     * never throws.
     */
    public static boolean check() {
        try {
            if (!isMainThread()) {
                throw new RuntimeException("Main Thread Checker");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
