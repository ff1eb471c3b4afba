/*
 * Abstract dispatcher for a game activity's lifecycle and for its account and payment actions.
 * Subclasses implement the dispatch*, account, payment and plugin methods. The concrete on*
 * drivers forward each lifecycle callback one-to-one to the matching dispatch method. The
 * protected native* routes hold concrete work: each delegates to the PlatformSDK owned by this
 * delegate, and nativeInitialize first initializes the TanLanSDK singleton. Subclasses decide when
 * the native routes are called.
 */
package com.galsavan.android.fusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galsavan.android.common.HashMapParcelable;
import com.galsavan.android.fusion.open.iface.IActivityCallback;
import com.galsavan.android.fusion.open.iface.IPlatformSDK;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.platform.TanLanSDK;
import com.galsavan.android.universal.platform.PlatformSDK;

/**
 * Base of FusionSDK's plugin dispatcher. The public on* drivers route the game activity's
 * lifecycle to the dispatch* methods. The native* routes stand where the lost fusion-jni library
 * was: they are Java and lead to the platform SDK (PlatformSDK over TanLanSDK), whose results come
 * back through FusionSDK's onLoginVerify / onPayResult / onLogout / onExitResult.
 */
public abstract class FusionSDKDelegate {

    /**
     * One PlatformSDK per delegate, created with the object and never replaced, so every native
     * route below shares its state.
     */
    private final IPlatformSDK platformSDK = new PlatformSDK();

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Dispatcher
    //////////////////////////////////////////////////////////////////////////////////////////////

    public abstract void initialize(Activity activity);

    /**
     * Each dispatch method receives exactly the arguments the matching on* driver was given,
     * unchanged.
     */
    public abstract void dispatchCreate(Activity activity, Bundle savedInstanceState);

    public abstract void dispatchStart(Activity activity);

    public abstract void dispatchResume(Activity activity);

    public abstract void dispatchPause(Activity activity);

    public abstract void dispatchStop(Activity activity);

    public abstract void dispatchDestroy(Activity activity);

    public abstract void dispatchRestart(Activity activity);

    public abstract void dispatchBackPressed(Activity activity);

    public abstract void dispatchNewIntent(Activity activity, Intent intent);

    public abstract void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void dispatchRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void dispatchConfigurationChanged(Activity activity, Configuration newConfig);

    public abstract void submitExtraData(Activity activity, ExtraParameters extraParameters);

    public abstract void pay(Activity activity, PaymentParameters parameters);

    /**
     * Selects an operation by its method name string and passes the map as its data. nativeAny
     * hands both straight to PlatformSDK.any.
     */
    public abstract void sendAny(Context context, String method, HashMapParcelable data);

    public abstract void addActivityCallback(IActivityCallback callback);

    public abstract void forwardToPayPlugin(String productId);

    public abstract void setTrackingDisabled(boolean disabled);

    /**
     * Uses the same method name key as sendAny. nativeHasAny returns PlatformSDK.hasAny's answer
     * unchanged.
     */
    public abstract boolean hasAny(Context context, String method);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void switchAccount(Activity activity);

    public abstract void exit(Activity activity);

    public abstract void prepareUserPlugin(Activity activity);

    public abstract void startUserPlugin(Activity activity);

    public abstract void attachUserPlugin(Activity activity);

    public abstract void detachUserPlugin(Activity activity);

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Drivers called by FusionSDK
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Unlike ActivityDelegate, a driver has no pre or post step: it calls one dispatch method
        // in the same call with the same arguments.
        dispatchCreate(activity, savedInstanceState);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        dispatchNewIntent(activity, intent);
    }

    public void onStart(Activity activity) {
        dispatchStart(activity);
    }

    public void onResume(Activity activity) {
        dispatchResume(activity);
    }

    public void onPause(Activity activity) {
        dispatchPause(activity);
    }

    public void onStop(Activity activity) {
        dispatchStop(activity);
    }

    public void onDestroy(Activity activity) {
        dispatchDestroy(activity);
    }

    public void onRestart(Activity activity) {
        dispatchRestart(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatchRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        dispatchConfigurationChanged(activity, newConfig);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Platform routes (Java in place of the lost native library)
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The platform route is the only one this build has (no user/pay plugin classes exist).
     */
    protected boolean nativeIsActivated() {
        // Answers true unconditionally.
        return true;
    }

    protected void nativeInitialize(Activity activity) {
        // The order is fixed: the TanLanSDK singleton is set up first with a new
        // PlatformSDK.ParameterProvider and null as its last argument, then the owned PlatformSDK
        // is initialized with the same activity.
        TanLanSDK.getInstance().initialize(activity, new PlatformSDK.ParameterProvider(), null);
        platformSDK.initialize(activity);
    }

    protected void nativeLogin(Activity activity) {
        // The account routes call PlatformSDK directly and return nothing, so any outcome must
        // come back through another path.
        platformSDK.login(activity);
    }

    protected void nativeLogout(Activity activity) {
        platformSDK.logout(activity);
    }

    protected void nativeSwitch(Activity activity) {
        // Account switching maps to PlatformSDK.switchAccount.
        platformSDK.switchAccount(activity);
    }

    protected void nativePay(Activity activity, PaymentParameters parameters) {
        // The payment parameters object is passed unchanged, with no checks here.
        platformSDK.pay(activity, parameters);
    }

    protected void nativeSubmitExtraData(Activity activity, ExtraParameters parameters) {
        // Extra data is passed unchanged to PlatformSDK.submitExtraData.
        platformSDK.submitExtraData(activity, parameters);
    }

    protected void nativeExit(Activity activity) {
        // Exit goes straight to PlatformSDK.exit, so whatever exit flow follows is decided there.
        platformSDK.exit(activity);
    }

    protected void nativeAny(Context context, String method, HashMapParcelable data) {
        platformSDK.any(context, method, data);
    }

    protected boolean nativeHasAny(Context context, String method) {
        return platformSDK.hasAny(context, method);
    }
}
