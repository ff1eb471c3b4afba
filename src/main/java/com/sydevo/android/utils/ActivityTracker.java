/*
 * Exposes one shared tracker whose lifecycle methods all have empty bodies and whose
 * beginTrackingIfPossible always returns false, so calls into it change nothing and no activity is
 * ever held here.
 */
package com.sydevo.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities; no per-event work is needed in this build. No automatic tracking
 * is started, so FusionLifecycleDelegate feeds add/remove and the on* methods itself.
 */
public class ActivityTracker {

    private ActivityTracker() {
    }

    /**
     * The holder idiom builds the instance on the first get() call, and class initialization makes
     * sure it is created only once, even across threads.
     */
    private static class InstanceHolder {
        private static final ActivityTracker instance = new ActivityTracker();
    }

    public static ActivityTracker get() {
        return InstanceHolder.instance;
    }

    public boolean beginTrackingIfPossible(Application application) {
        return false;
    }

    public void add(Activity activity) {
    }

    public void remove(Activity activity) {
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
