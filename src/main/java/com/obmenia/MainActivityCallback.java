/*
 * Listener contract that mirrors the Activity callbacks one for one, so a plugin can follow the
 * main activity's lifecycle, results, permission answers and input without subclassing it.
 */
package com.obmenia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Lifecycle of the game's main activity, fanned out by BeSdk to registered plugins.
 */
public interface MainActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Intent intent);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * grantResults lines up index by index with permissions, as the system delivers them.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Bundle outState);

    void onBackPressed();

    void onWindowFocusChanged(boolean hasFocus);
}
