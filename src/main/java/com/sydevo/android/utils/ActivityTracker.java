package com.sydevo.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities. add/remove and the on* hooks are where per-event work would go
 * (none is needed in this build, so nothing keeps the activities). beginTrackingIfPossible hooks
 * Application.ActivityLifecycleCallbacks; callers that get false feed add/remove and the on*
 * methods by hand.
 */
public class ActivityTracker {

    private boolean tracking = false;

    private ActivityTracker() {
    }

    private static class InstanceHolder {
        private static final ActivityTracker instance = new ActivityTracker();
    }

    public static ActivityTracker get() {
        return InstanceHolder.instance;
    }

    public synchronized boolean beginTrackingIfPossible(Application application) {
        if (tracking) {
            return true;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.this.onActivityCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityTracker.this.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityTracker.this.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityTracker.this.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityTracker.this.onActivityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.this.onActivityDestroyed(activity);
            }
        });
        tracking = true;
        return true;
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
