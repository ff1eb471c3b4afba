package com.sydevo.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the app's live activities, oldest first; the on* hooks are where per-event work
 * would go (none is needed in this build). beginTrackingIfPossible hooks
 * Application.ActivityLifecycleCallbacks, after which the stack keeps itself; callers that get
 * false feed add/remove and the on* methods by hand.
 */
public class ActivityTracker {

    private final List<Activity> activities = new ArrayList<Activity>();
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
                add(activity);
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
                remove(activity);
            }
        });
        tracking = true;
        return true;
    }

    public synchronized void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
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
