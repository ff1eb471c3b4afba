/*
 * Receives the game activity's lifecycle, back-key, new-intent, activity-result, permission-result
 * and configuration events. No Activity is passed, so implementers must keep any Activity
 * reference they need.
 */
package com.galsavan.android.fusion.open.iface;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Lifecycle of the game activity, as FusionLifecycleDelegate fans it out.
 */
public interface IActivityCallback {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onBackPressed();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
