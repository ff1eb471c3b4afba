/*
 * Gives each activity lifecycle event a pre hook and a post hook. Each public driver calls the pre
 * hook and then the post hook with the same arguments, and subclasses override only the hooks they
 * need, since every hook here is empty or answers false. The save and restore drivers let a pre
 * hook that answers true skip the post hook. A separate set of protected native* methods passes
 * most post-side events to the BeApi singleton, while the native pre-side methods do nothing or
 * answer false.
 */
package com.galsavan.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obmenia.sdk.BeApi;

/**
 * Drives a pre and a post hook for each lifecycle event of the game activity. Subclasses override
 * the hooks. The native* methods stand where the lost fusion-jni library was: the pre hooks do
 * nothing, and the post hooks hand the event to the channel SDK's lifecycle (BeApi).
 */
public class ActivityDelegate {

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Drivers (FusionSDK calls these)
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void attachBaseContext(Activity activity, Context newBase) {
        // Pre always runs before post within one driver call, so a subclass can set state in a pre
        // hook that its post hook then reads.
        preAttachBaseContext(activity, newBase);
        postAttachBaseContext(activity, newBase);
    }

    /**
     * savedInstanceState goes to both hooks unchanged and is null on a fresh start, so hooks must
     * accept null.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        onPreCreate(activity, savedInstanceState);
        onPostCreate(activity, savedInstanceState);
    }

    /**
     * Both hooks see the same Intent object, so a change made to it in the pre hook is visible to
     * the post hook.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        onPreNewIntent(activity, intent);
        onPostNewIntent(activity, intent);
    }

    public void onStart(Activity activity) {
        onPreStart(activity);
        onPostStart(activity);
    }

    public void onResume(Activity activity) {
        onPreResume(activity);
        onPostResume(activity);
    }

    public void onPause(Activity activity) {
        onPrePause(activity);
        onPostPause(activity);
    }

    public void onStop(Activity activity) {
        onPreStop(activity);
        onPostStop(activity);
    }

    public void onDestroy(Activity activity) {
        onPreDestroy(activity);
        onPostDestroy(activity);
    }

    public void onRestart(Activity activity) {
        onPreRestart(activity);
        onPostRestart(activity);
    }

    /**
     * A pre hook answering true has handled the event, and the post hook is skipped.
     */
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (!onPreRestoreInstanceState(activity, savedInstanceState)) {
            onPostRestoreInstanceState(activity, savedInstanceState);
        }
    }

    /**
     * The same short-circuit as restore applies here. When onPreSaveInstanceState answers true,
     * onPostSaveInstanceState never runs and writes nothing into outState.
     */
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        if (!onPreSaveInstanceState(activity, outState)) {
            onPostSaveInstanceState(activity, outState);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        onPreWindowFocusChanged(activity, hasFocus);
        onPostWindowFocusChanged(activity, hasFocus);
    }

    /**
     * data can be null when the finished activity returned no Intent. Hooks on both sides receive
     * it as given and must check it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        onPreActivityResult(activity, requestCode, resultCode, data);
        onPostActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * permissions and grantResults are parallel arrays matched by index. Android can deliver them
     * empty when a request is interrupted, so hooks must not assume a first element.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        onPreRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        onPostRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The same Configuration instance reaches both hooks.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        onPreConfigurationChanged(activity, newConfig);
        onPostConfigurationChanged(activity, newConfig);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Hooks
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void preAttachBaseContext(Activity activity, Context context) {
    }

    public void postAttachBaseContext(Activity activity, Context context) {
    }

    /**
     * Default hooks are empty, so overriding only one side of a pair leaves the driver's ordering
     * intact.
     */
    public void onPreCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onPostCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onPreStart(Activity activity) {
    }

    public void onPostStart(Activity activity) {
    }

    public void onPreResume(Activity activity) {
    }

    public void onPostResume(Activity activity) {
    }

    public void onPrePause(Activity activity) {
    }

    public void onPostPause(Activity activity) {
    }

    public void onPreStop(Activity activity) {
    }

    public void onPostStop(Activity activity) {
    }

    public void onPreDestroy(Activity activity) {
    }

    public void onPostDestroy(Activity activity) {
    }

    public void onPreRestart(Activity activity) {
    }

    public void onPostRestart(Activity activity) {
    }

    public void onPreNewIntent(Activity activity, Intent intent) {
    }

    public void onPostNewIntent(Activity activity, Intent intent) {
    }

    public void onPreActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onPostActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onPreRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onPostRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onPreConfigurationChanged(Activity activity, Configuration newConfiguration) {
    }

    public void onPostConfigurationChanged(Activity activity, Configuration newConfiguration) {
    }

    public void onPreWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onPostWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    /**
     * Following the save and restore convention, a pre hook answering true claims the key event.
     * Both key-down defaults answer false and claim nothing.
     */
    public boolean onPreKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onPostKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Because the default answers false, the save driver runs the post hook unless a subclass
     * overrides this to answer true.
     */
    public boolean onPreSaveInstanceState(Activity activity, Bundle outState) {
        return false;
    }

    public void onPostSaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Same rule as the save side: false by default, so onPostRestoreInstanceState runs.
     */
    public boolean onPreRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        return false;
    }

    public void onPostRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Answers false by default, leaving the back press unclaimed.
     */
    public boolean onPreBackPressed(Activity activity) {
        return false;
    }

    public void onPostBackPressed(Activity activity) {
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Java in place of the lost native library
    //////////////////////////////////////////////////////////////////////////////////////////////

    protected void nativePreAttachBaseContext(Activity activity, Context context) {
    }

    protected void nativePostAttachBaseContext(Activity activity, Context context) {
    }

    /**
     * Every native pre-side method is empty or answers false, so it never blocks or changes an
     * event. Only post-side methods reach BeApi.
     */
    protected void nativeOnPreCreate(Activity activity, Bundle savedInstanceState) {
    }

    protected void nativeOnPostCreate(Activity activity, Bundle savedInstanceState) {
    }

    protected void nativeOnPreStart(Activity activity) {
    }

    /**
     * Each post-side method fetches BeApi.getInstance() on every call instead of keeping a
     * reference, and passes along only the arguments BeApi's method takes.
     */
    protected void nativeOnPostStart(Activity activity) {
        BeApi.getInstance().onStart(activity);
    }

    protected void nativeOnPreResume(Activity activity) {
    }

    protected void nativeOnPostResume(Activity activity) {
        BeApi.getInstance().onResume(activity);
    }

    protected void nativeOnPrePause(Activity activity) {
    }

    protected void nativeOnPostPause(Activity activity) {
        BeApi.getInstance().onPause(activity);
    }

    protected void nativeOnPreStop(Activity activity) {
    }

    protected void nativeOnPostStop(Activity activity) {
        BeApi.getInstance().onStop(activity);
    }

    protected void nativeOnPreDestroy(Activity activity) {
    }

    protected void nativeOnPostDestroy(Activity activity) {
        BeApi.getInstance().onDestroy(activity);
    }

    protected void nativeOnPreRestart(Activity activity) {
    }

    protected void nativeOnPostRestart(Activity activity) {
        BeApi.getInstance().onRestart(activity);
    }

    protected void nativeOnPreNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Only the Intent goes on to BeApi, not the activity.
     */
    protected void nativeOnPostNewIntent(Activity activity, Intent intent) {
        BeApi.getInstance().onNewIntent(intent);
    }

    protected void nativeOnPreActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    protected void nativeOnPostActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // BeApi gets the request code, result code and possibly null data, but not the activity.
        BeApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    protected void nativeOnPreRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void nativeOnPostRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Both arrays are passed on as received, without copying or checking.
        BeApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void nativeOnPreConfigurationChanged(Activity activity, Configuration newConfiguration) {
    }

    protected void nativeOnPostConfigurationChanged(Activity activity, Configuration newConfiguration) {
        // Only the new Configuration is forwarded.
        BeApi.getInstance().onConfigurationChanged(newConfiguration);
    }

    protected void nativeOnPreWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    protected void nativeOnPostWindowFocusChanged(Activity activity, boolean hasFocus) {
        // Only the focus flag is forwarded.
        BeApi.getInstance().onWindowFocusChanged(hasFocus);
    }

    protected boolean nativeOnPreKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean nativeOnPostKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean nativeOnPreSaveInstanceState(Activity activity, Bundle outState) {
        return false;
    }

    /**
     * BeApi gets the same outState Bundle the driver received, so any entries BeApi puts there are
     * saved along with the activity's own.
     */
    protected void nativeOnPostSaveInstanceState(Activity activity, Bundle outState) {
        BeApi.getInstance().onSaveInstanceState(outState);
    }

    protected boolean nativeOnPreRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        return false;
    }

    /**
     * Unlike the save side, the restore side makes no BeApi call, and the saved Bundle goes
     * nowhere.
     */
    protected void nativeOnPostRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    protected boolean nativeOnPreBackPressed(Activity activity) {
        return false;
    }

    /**
     * Back-press handling here neither claims the event nor forwards it.
     */
    protected void nativeOnPostBackPressed(Activity activity) {
    }
}
