/*
 * Forwards the two earliest application callbacks to the BeSdk singleton, each after the
 * framework's own work, so the SDK sees the base context before onCreate runs.
 */
package com.obmenia;

import android.app.Application;
import android.content.Context;

/**
 * Application of the channel SDK; the game's Application extends it so that the SDK reads its
 * configuration before anything else runs.
 */
public class BeApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BeSdk.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BeSdk.getInstance().onAppCreate(this);
    }
}
