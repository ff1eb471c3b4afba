/*
 * Routes an app's SDK calls and activity lifecycle events either to native methods inherited from
 * FusionSDKDelegate or to lazily built user and pay plugin managers. The choice is made once in
 * initialize from nativeIsActivated and kept in activated. Lifecycle dispatches feed
 * ActivityTracker unless tracking is disabled, then fan out to registered IActivityCallback
 * listeners in registration order. The initState counter links dispatchCreate, addActivityCallback
 * and initPlugin: when an activity is created before any callback exists and a callback is added
 * afterwards, plugin initialization replays the create once, so the late listener still receives
 * onCreate.
 */
package com.galsavan.android.fusion.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.galsavan.android.common.HashMapParcelable;
import com.galsavan.android.common.LogUtil;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.FusionSDKDelegate;
import com.galsavan.android.fusion.open.helper.FusionPluginPayHelper;
import com.galsavan.android.fusion.open.helper.FusionPluginUserHelper;
import com.galsavan.android.fusion.open.iface.IActivityCallback;
import com.galsavan.android.fusion.open.iface.IPluginPay;
import com.galsavan.android.fusion.open.iface.IPluginUser;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.plugin.PayManager;
import com.galsavan.android.fusion.plugin.UserManager;
import com.sydevo.android.utils.ActivityTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FusionLifecycleDelegate extends FusionSDKDelegate {

    private final static String logTag = "FusionLifecycleDelegate";

    /**
     * Set by initialize from nativeIsActivated. Until then it stays false, so every routed call
     * takes the plugin path.
     */
    private AtomicBoolean activated = new AtomicBoolean(false);
    /**
     * When true, lifecycle dispatches skip ActivityTracker but still reach the callbacks. Flipping
     * it between create and destroy can leave an activity added to the tracker and never removed,
     * or removed without having been added.
     */
    private AtomicBoolean trackingDisabled = new AtomicBoolean(false);
    private AtomicInteger initState = new AtomicInteger(0); //0 initial, 1 created without callbacks, 3 callback added after that, -1 create replayed
    /**
     * Listeners in registration order. addActivityCallback keeps out null and duplicate entries,
     * compared by equals, and nothing in this class removes them.
     */
    private List<IActivityCallback> callbacks = new ArrayList<IActivityCallback>(1);

    /**
     * Lazy holder idiom: the UserManager is built on the first call, and JVM class initialization
     * ensures that one instance is shared across threads.
     */
    private static UserManager getUserPlugin() {
        return UserPluginHolder.instance;
    }

    private static PayManager getPayPlugin() {
        return PayPluginHolder.instance;
    }

    private static class UserPluginHolder {
        private static final UserManager instance = new UserManager();
    }

    private static class PayPluginHolder {
        private static final PayManager instance = new PayManager();
    }

    /**
     * Initializes both plugin managers, publishes their helpers to FusionSDK, and replays the
     * create event when initState is 3. Any exception, including one from init, is only printed,
     * and the helper publishing and replay that follow it are skipped.
     */
    private void initPlugin(Activity activity) {

        LogUtil.i("Life cycle tracking: %s:%s", logTag, "initPlugin");
        try {
            //component initialize
            getUserPlugin().init();
            getPayPlugin().init();

            IPluginUser user = getUserPlugin().getPlugin();
            IPluginPay pay = getPayPlugin().getPlugin();

            // Helpers are published only when both plugins are helper subclasses; otherwise
            // FusionSDK is not updated here.
            if (user instanceof FusionPluginUserHelper && pay instanceof FusionPluginPayHelper) {
                FusionSDK.setPluginHelpers((FusionPluginUserHelper) user, (FusionPluginPayHelper) pay);
            }

            // Example: dispatchCreate with no callbacks moves 0 to 1, addActivityCallback moves 1
            // to 3, and here 3 becomes -1 before dispatchCreate(activity, null) runs, so the late
            // callback gets onCreate and ActivityTracker gets the activity again unless tracking
            // is off. Since no compareAndSet expects -1, the replay happens at most once. If
            // initialize ran first, the state is 0 or 1 and nothing is replayed.
            if (initState.compareAndSet(3, -1)) { //make call-back work
                dispatchCreate(activity, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For the replay to happen, this must run after the activity's dispatchCreate and after the
     * first addActivityCallback.
     */
    @Override
    public void initialize(Activity activity) {
        activated.set(nativeIsActivated());

        Log.i(logTag, "# >>> initialize: ");
        if (activated.get()) { //init native call back
            Log.i(logTag, "# >>> initialize: nativeInitialize");
            // The native path clears FusionSDK's plugin helpers and never calls initPlugin, so the
            // plugin managers are not initialized here.
            FusionSDK.setPluginHelpers(null, null);
            nativeInitialize(activity);
        } else { // init plugin call back
            Log.i(logTag, "# >>> initialize: initPlugin");
            initPlugin(activity);

        }
    }


    /**
     * This hook and the next three bypass ActivityTracker; they only fan out to the callbacks, and
     * the activity argument is not passed on.
     */
    @Override
    public void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void dispatchRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void dispatchNewIntent(Activity activity, Intent intent) {

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onNewIntent(intent);
            }
        }
    }

    @Override
    public void dispatchConfigurationChanged(Activity activity, Configuration newConfig) {
        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Dispatching Lifecycle Events
     */
    @Override
    public void dispatchCreate(Activity activity, Bundle savedInstanceState) {
        // The tracker gets add before onActivityCreated, while dispatchDestroy calls
        // onActivityDestroyed before remove.
        if (!trackingDisabled.get()) {
            ActivityTracker.get().add(activity);
            ActivityTracker.get().onActivityCreated(activity, savedInstanceState);
        }

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onCreate();
            }
            // An empty list at create time moves the state from 0 to 1 only, which lets a later
            // addActivityCallback arm the replay in initPlugin. The null savedInstanceState seen
            // during that replay also arrives here.
            if (callbacks.size() <= 0) { //no callback registered yet
                initState.compareAndSet(0, 1);
            }
        }
    }

    /**
     * 数据埋点
     *
     * @param activity
     * @param extraParameters
     */
    @Override
    public void submitExtraData(Activity activity, ExtraParameters extraParameters) {

        // A finishing activity gets only a log line and the call is dropped; pay, login, logout,
        // switchAccount and exit share this guard.
        if(activity.isFinishing()){
            Log.i(logTag, "# >>> isFinishing: " + activity.getClass().getName() + ", " + activity.isFinishing());
            return;
        }

        if (activated.get()) {
            nativeSubmitExtraData(activity, extraParameters);
        } else {
            getUserPlugin().submitExtra(extraParameters);
        }
    }

    @Override
    public void pay(Activity activity, PaymentParameters parameters) {

        if(activity.isFinishing()){
            Log.i(logTag, "# >>> isFinishing: " + activity.getClass().getName() + ", " + activity.isFinishing());
            return;
        }
        Log.i(logTag, "# >>> pay mNativeIsActivated.get(): " + activated.get());
        Log.i(logTag, "# >>> pay parameters: " + parameters);

        if (activated.get()) {
            nativePay(activity, parameters);
        } else {
            getPayPlugin().pay(activity, parameters);
        }
    }


    @Override
    public void sendAny(Context activity, String method, HashMapParcelable data) {
        // Only the native path handles arbitrary method calls; when not activated, the call does
        // nothing.
        if (activated.get()) {
            nativeAny(activity, method, data);
        }

    }

    @Override
    public void addActivityCallback(IActivityCallback callback) {
        // The state advances before the null and duplicate checks, so even a null or
        // already-registered callback counts as a registration after an early create.
        initState.compareAndSet(1, 3);


        if (callbacks.contains(callback)) {
            return;
        }
        if (callback != null) {
            callbacks.add(callback);
        }
    }


    @Override
    public void forwardToPayPlugin(String productId) {
        // Goes to the pay plugin manager whatever the value of activated.
        getPayPlugin().consumeItem(productId);
    }

    @Override
    public void setTrackingDisabled(boolean disabled) {
        this.trackingDisabled.set(disabled);
    }


    @Override
    public boolean hasAny(Context context, String method) {
        // Returns false whenever not activated, without consulting the plugins.
        if (activated.get()) {

            return nativeHasAny(context, method);
        }
        return false;
    }

    @Override
    public void login(Activity activity) {

        if(activity.isFinishing()){
            Log.i(logTag, "# >>> isFinishing: " + activity.getClass().getName() + ", " + activity.isFinishing());
            return;
        }
        if (activated.get()) {
            nativeLogin(activity);
        } else {
            getUserPlugin().login();
        }
    }

    @Override
    public void logout(Activity activity) {

        if(activity.isFinishing()){
            Log.i(logTag, "# >>> isFinishing: " + activity.getClass().getName() + ", " + activity.isFinishing());
            return;
        }
        if (activated.get()) {
            nativeLogout(activity);
        } else {
            getUserPlugin().logout();
        }
    }

    @Override
    public void switchAccount(Activity activity) {

        if(activity.isFinishing()){
            Log.i(logTag, "# >>> isFinishing: " + activity.getClass().getName() + ", " + activity.isFinishing());
            return;
        }
        if (activated.get()) {
            nativeSwitch(activity);
        } else {
            getUserPlugin().switchLogin();
        }
    }


    @Override
    public void exit(Activity activity) {
        if(activity.isFinishing()){
            Log.i(logTag, "# >>> isFinishing: " + activity.getClass().getName() + ", " + activity.isFinishing());
            return;
        }

        if (activated.get()) {
            nativeExit(activity);

        } else {
            // When the user plugin lacks exit support, exit completes at once by reporting true to
            // FusionSDK.onExitResult, so a result still arrives.
            if (getUserPlugin().isSupportMethod("exit")) {
                getUserPlugin().exit();
            } else {
                FusionSDK.getInstance().onExitResult(true);
            }
        }
    }


    /**
     * Opens the forum through the user plugin. None of these four plugin-opening methods checks
     * activated or isFinishing.
     */
    @Override
    public void prepareUserPlugin(Activity activity) {
        getUserPlugin().openForum();
    }

    @Override
    public void startUserPlugin(Activity activity) {
        getUserPlugin().openVPlayer();
    }

    @Override
    public void attachUserPlugin(Activity activity) {
        getUserPlugin().openUserCenter(activity);
    }

    @Override
    public void detachUserPlugin(Activity activity) {
        getUserPlugin().openCustomerService(activity);
    }



    @Override
    public void dispatchDestroy(Activity activity) {

        if (!trackingDisabled.get()) {
            ActivityTracker.get().onActivityDestroyed(activity);
            ActivityTracker.get().remove(activity);
        }
        // Callbacks hear onDestroy only after the tracker has already dropped the activity.
        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onDestroy();
            }
        }
    }

    @Override
    public void dispatchStart(Activity activity) {
        if (!trackingDisabled.get()) {
            ActivityTracker.get().onActivityStarted(activity);
        }

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onStart();
            }
        }
    }

    @Override
    public void dispatchStop(Activity activity) {
        if (!trackingDisabled.get()) {
            ActivityTracker.get().onActivityStopped(activity);
        }

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onStop();
            }
        }
    }

    @Override
    public void dispatchPause(Activity activity) {
        if (!trackingDisabled.get()) {
            ActivityTracker.get().onActivityPaused(activity);
        }

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onPause();
            }
        }
    }

    @Override
    public void dispatchResume(Activity activity) {
        if (!trackingDisabled.get()) {
            ActivityTracker.get().onActivityResumed(activity);
        }
        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onResume();
            }
        }
    }

    /**
     * Restart and back press skip ActivityTracker entirely and only notify callbacks.
     */
    @Override
    public void dispatchRestart(Activity activity) {

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onRestart();
            }
        }
    }

    @Override
    public void dispatchBackPressed(Activity activity) {
        Log.i(logTag, "# >>> [F] onBackPressed");

        if (callbacks != null) {
            for (IActivityCallback callback : callbacks) {
                callback.onBackPressed();
            }
        }
    }


}
