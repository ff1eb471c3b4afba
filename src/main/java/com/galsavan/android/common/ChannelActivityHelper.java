/*
 * Singleton that answers whether an activity's lifecycle callbacks are hooked automatically. It
 * answers false for every activity and flag, and it ignores any delegate handed to it.
 */
package com.galsavan.android.common;

import android.app.Activity;

/**
 * Tells FusionSDK whether an activity's lifecycle is already hooked automatically. Nothing is
 * hooked automatically in this build, so isInjected is false, the delegate bridge is not kept,
 * and the game activity forwards its lifecycle by hand.
 */
public class ChannelActivityHelper {

    private ChannelActivityHelper() {
    }

    /**
     * The holder class is initialized on the first get call, giving one shared instance without
     * locking.
     */
    private static class InstanceHolder {
        private static final ChannelActivityHelper instance = new ChannelActivityHelper();
    }

    public static ChannelActivityHelper get() {
        return InstanceHolder.instance;
    }

    public void setActivityDelegateBridge(ActivityDelegate delegate) {
    }

    /**
     * flag is one lifecycle bit (2 attach, 8 create, 32 destroy, ...).
     */
    public boolean isInjected(Activity activity, long flag) {
        return false;
    }
}
