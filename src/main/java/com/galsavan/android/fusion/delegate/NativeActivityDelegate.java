/*
 * Acts as a stateless bridge from ActivityDelegate's pre and post hooks to their native
 * counterparts and adds no logic of its own. Hooks that return a boolean, namely both key-down
 * hooks and the pre hooks for saving state, restoring state and back press, hand the native result
 * back unchanged. The post hooks for saving, restoring and back press return nothing.
 */
package com.galsavan.android.fusion.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galsavan.android.common.ActivityDelegate;

/**
 * Forwards every ActivityDelegate hook, both before and after the activity's own handling, to the
 * native method of matching name with the same arguments, which ActivityDelegate implements.
 */
public class NativeActivityDelegate extends ActivityDelegate {

    @Override
    public void onPreRestart(Activity activity) {
        nativeOnPreRestart(activity);
    }

    /**
     * data may be null when the started activity set no result intent; it is passed through as is.
     */
    @Override
    public void onPreActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        nativeOnPreActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onPreRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // permissions and grantResults are parallel arrays and are empty when the request was
        // interrupted; both reach native code unchecked.
        nativeOnPreRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Android calls attachBaseContext before onCreate, so this pair runs ahead of the create
     * hooks.
     */
    @Override
    public void preAttachBaseContext(Activity activity, Context context) {
        nativePreAttachBaseContext(activity, context);
    }

    @Override
    public void onPreNewIntent(Activity activity, Intent intent) {
        nativeOnPreNewIntent(activity, intent);
    }

    @Override
    public void onPreConfigurationChanged(Activity activity, Configuration newConfiguration) {
        nativeOnPreConfigurationChanged(activity, newConfiguration);
    }

    @Override
    public void onPreCreate(Activity activity, Bundle savedInstanceState) {
        // savedInstanceState is null on a fresh creation and non-null when the activity is being
        // recreated from saved state.
        nativeOnPreCreate(activity, savedInstanceState);
    }

    @Override
    public void onPreWindowFocusChanged(Activity activity, boolean hasFocus) {
        nativeOnPreWindowFocusChanged(activity, hasFocus);
    }

    /**
     * keyCode and the KeyEvent come straight from the key-down dispatch; no default is substituted
     * for the native result.
     */
    @Override
    public boolean onPreKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return nativeOnPreKeyDown(activity, keyCode, event);
    }

    @Override
    public void onPostRestart(Activity activity) {
        nativeOnPostRestart(activity);
    }

    @Override
    public void onPostActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        nativeOnPostActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onPostRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        nativeOnPostRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void postAttachBaseContext(Activity activity, Context context) {
        nativePostAttachBaseContext(activity, context);
    }

    @Override
    public void onPostNewIntent(Activity activity, Intent intent) {
        nativeOnPostNewIntent(activity, intent);
    }

    @Override
    public void onPostConfigurationChanged(Activity activity, Configuration newConfiguration) {
        nativeOnPostConfigurationChanged(activity, newConfiguration);
    }

    @Override
    public void onPostCreate(Activity activity, Bundle savedInstanceState) {
        nativeOnPostCreate(activity, savedInstanceState);
    }

    @Override
    public void onPostWindowFocusChanged(Activity activity, boolean hasFocus) {
        nativeOnPostWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public boolean onPostKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return nativeOnPostKeyDown(activity, keyCode, event);
    }

    @Override
    public void onPreStart(Activity activity) {
        nativeOnPreStart(activity);
    }

    /**
     * outState is the bundle Android keeps for recreation, so anything written into it comes back
     * as savedInstanceState in the create and restore hooks.
     */
    @Override
    public boolean onPreSaveInstanceState(Activity activity, Bundle outState) {
        return nativeOnPreSaveInstanceState(activity, outState);
    }

    @Override
    public void onPostStart(Activity activity) {
        nativeOnPostStart(activity);
    }

    @Override
    public void onPostSaveInstanceState(Activity activity, Bundle outState) {
        nativeOnPostSaveInstanceState(activity, outState);
    }

    @Override
    public void onPreResume(Activity activity) {
        nativeOnPreResume(activity);
    }

    /**
     * Android calls onRestoreInstanceState only with a non-null saved bundle, after onStart.
     */
    @Override
    public boolean onPreRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        return nativeOnPreRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void onPostResume(Activity activity) {
        nativeOnPostResume(activity);
    }

    @Override
    public void onPostRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        nativeOnPostRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void onPrePause(Activity activity) {
        nativeOnPrePause(activity);
    }

    @Override
    public void onPostPause(Activity activity) {
        nativeOnPostPause(activity);
    }

    @Override
    public void onPreStop(Activity activity) {
        nativeOnPreStop(activity);
    }

    @Override
    public void onPostStop(Activity activity) {
        nativeOnPostStop(activity);
    }

    @Override
    public void onPreDestroy(Activity activity) {
        nativeOnPreDestroy(activity);
    }

    @Override
    public void onPostDestroy(Activity activity) {
        nativeOnPostDestroy(activity);
    }

    @Override
    public boolean onPreBackPressed(Activity activity) {
        return nativeOnPreBackPressed(activity);
    }

    @Override
    public void onPostBackPressed(Activity activity) {
        nativeOnPostBackPressed(activity);
    }
}
