/*
 * Declares hooks that are called around an activity's lifecycle and event callbacks. Each event
 * has a pre hook and a post hook, and each hook receives the activity's Context plus that
 * callback's own arguments. Five hooks return a boolean, and the code that invokes them decides
 * what that result means.
 */
package com.galsavan.android.common.connector;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public interface IActivityBridgeConnector {

    /**
     * This hook and postAttachBaseContext are the only ones that take two contexts; every other
     * hook takes one.
     */
    void preAttachBaseContext( Context base, Context newBase);

    void postAttachBaseContext( Context base, Context newBase);

    void onPostCreate( Context context, Bundle savedInstanceState);

    void onPreCreate( Context context, Bundle savedInstanceState);

    void onPreStart( Context context);

    void onPostStart( Context context);

    void onPreResume( Context context);

    void onPostResume( Context context);

    /**
     * The arrays follow Android's permission-result contract, where grantResults[i] is the outcome
     * for permissions[i].
     */
    void onPreRequestPermissionsResult( Context context, int requestCode, String[] permissions, int[] grantResults);

    void onPostRequestPermissionsResult( Context context, int requestCode, String[] permissions, int[] grantResults);

    boolean onPreActivityResult( Context context, int requestCode, int resultCode, Intent data);

    void onPostActivityResult( Context context, int requestCode, int resultCode, Intent data);

    boolean onPreBackPressed( Context context);

    void onPostBackPressed( Context context);

    void onPrePause( Context context);

    void onPostPause( Context context);

    void onPreStop( Context context);

    void onPostStop( Context context);

    void onPreDestroy( Context context);

    void onPostDestroy( Context context);

    void onPreRestoreInstanceState( Context context, Bundle savedInstanceState);

    void onPostRestoreInstanceState( Context context, Bundle savedInstanceState);

    boolean onPreSaveInstanceState( Context context, Bundle outState);

    void onPostSaveInstanceState( Context context, Bundle outState);

    void onPreConfigurationChanged( Context context, Configuration newConfig);

    void onPostConfigurationChanged( Context context, Configuration newConfig);

    void onPreNewIntent( Context context, Intent intent);

    void onPostNewIntent( Context context, Intent intent);

    void onPreWindowFocusChanged( Context context, boolean hasFocus);

    void onPostWindowFocusChanged( Context context, boolean hasFocus);

    void onPreRestart( Context context);

    void onPostRestart( Context context);

    /**
     * Key down is the only event whose post hook also returns a boolean.
     */
    boolean onPreKeyDown( Context context, int keyCode, KeyEvent event);

    boolean onPostKeyDown( Context context, int keyCode, KeyEvent event);
}
