/*
 * Singleton entry point between a game and its channel plugins. The host Application passes its
 * lifecycle here, which loads the plugin configuration, SDK parameters and manifest metadata and
 * builds extra application listeners from class names. Host activities pass their callbacks here,
 * and each goes to a native-activity dispatcher and a plugin dispatcher unless
 * ChannelActivityHelper reports that callback as injected. User actions such as login, pay and
 * exit run on the main thread, posted through a main-looper Handler when called from elsewhere.
 * Results come back through the on*Result and on* methods, which update the cached token and init
 * state and pass the result to the single IFusionSDKListener. The expected order is
 * onAppAttachBaseContext, onAppCreate, setSDKListener, then init.
 */
package com.galsavan.android.fusion;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.soloader.SoLoader;
import com.galsavan.android.common.ChannelActivityHelper;
import com.galsavan.android.common.HashMapParcelable;
import com.galsavan.android.common.MainThreadChecker;
import com.galsavan.android.common.Numeric;
import com.galsavan.android.common.network.NetworkListener;
import com.galsavan.android.event.EventPublisher;
import com.galsavan.android.event.EventSubscribe;
import com.galsavan.android.fusion.api.ApiClient;
import com.galsavan.android.fusion.api.ApiUrlConfig;
import com.galsavan.android.fusion.order.AuthRequest;
import com.galsavan.android.fusion.order.ConfigureParams;
import com.galsavan.android.fusion.model.UserInfo;
import com.galsavan.android.fusion.delegate.ApplicationLifecycleDispatcher;
import com.galsavan.android.fusion.delegate.FusionLifecycleDelegate;
import com.galsavan.android.fusion.delegate.NativeActivityDelegate;
import com.galsavan.android.fusion.open.consts.FusionCode;
import com.galsavan.android.fusion.open.helper.FusionPluginPayHelper;
import com.galsavan.android.fusion.open.helper.FusionPluginUserHelper;
import com.galsavan.android.fusion.open.iface.IActivityCallback;
import com.galsavan.android.fusion.open.iface.IApplicationListener;
import com.galsavan.android.fusion.open.iface.IFusionSDKListener;
import com.galsavan.android.fusion.open.network.SequenceNumber;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.parameters.FusionParameters;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.open.response.InitResponse;
import com.galsavan.android.fusion.open.utils.FusionAider;
import com.galsavan.android.fusion.open.utils.FusionTools;
import com.galsavan.android.fusion.options.AssistActivity;
import com.galsavan.android.fusion.plugin.PluginFactory;
import com.galsavan.android.report.DataReporter;
import com.galsavan.android.utils.LazyDevice;
import com.sydevo.android.bugly.Bugly;
import com.sydevo.android.utils.ActivityTracker;
import com.sydevo.android.utils.ApplicationContextHelper;
import com.sydevo.android.utils.ApplicationHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The constructor is private and is called only from InstanceHolder, so getInstance returns the
 * same object every time. State lives in instance fields, plus two static flags and the static pay
 * helper.
 */
public class FusionSDK {

    private static final String TAG = FusionSDK.class.getSimpleName();

    /**
     * Set by startNetcore, which onAppCreate calls, and cleared by stopNetcore. Because it is
     * static, it belongs to the class rather than to the singleton instance.
     */
    private static AtomicBoolean netcoreStarted = new AtomicBoolean(false);
    /**
     * When true, the deprecated one-argument onCreate forwards to the two-argument onCreate with a
     * null Bundle. When false, that call only logs a message.
     */
    private static AtomicBoolean onCreateCompatible = new AtomicBoolean(false);

    /**
     * Replaced on every init call, repeated ones included, and null until the first one. It is the
     * context used by configure, the device reports, plugin initialization, preprocessing and the
     * token request in authorizeWithExtension.
     */
    private Activity activity;
    private Application application;
    /**
     * Bound to the main Looper in the constructor. Runnables posted through runOnMainThread or
     * postDelayed therefore run on the UI thread, in the order they were posted.
     */
    private Handler handler = null;

    /**
     * The one receiver of all results. initInternal kills the process while it is null, and every
     * result method checks it for null before calling it.
     */
    private IFusionSDKListener sdkListener;
    /**
     * Filled in onAppAttachBaseContext from PluginFactory. Until then, each getter that reads it
     * returns its fallback: 0, "", false, null or "-1", depending on the getter.
     */
    private FusionParameters sdkParams;
    private Bundle metaData;
    /**
     * Null until the first onAuthResult, onLoginVerify or onLogout call. submitExtraData reads its
     * ukey only when the token reports success.
     */
    private FusionToken fusionToken = null;
    /**
     * A copy of the last successful init response. initInMainThread sends it to the listener again
     * when init is called after initialization has finished.
     */
    private InitResponse initResponse;
    /**
     * Sent as the last version field of both the configure parameters and the authorization
     * request. It stays empty unless setAccessSdkVersionCode is called.
     */
    private String accessSdkVersionCode = "";

    /**
     * Receives the user actions and the activity callbacks meant for plugins. The event receiver
     * also starts its initialize step.
     */
    private final FusionLifecycleDelegate pluginDispatcher = new FusionLifecycleDelegate();
    private final NativeActivityDelegate activityDispatcher = new NativeActivityDelegate();
    /**
     * Receives the Application callbacks before the listeners built from metadata in
     * onAppAttachBaseContext.
     */
    private final ApplicationLifecycleDispatcher applicationDispatcher = new ApplicationLifecycleDispatcher();

    /**
     * Rebuilt on each onAppAttachBaseContext call. Listeners get their callbacks in list order:
     * the comma-separated proxies first, then the game application.
     */
    private List<IApplicationListener> applicationListeners;
    private ApiUrlConfig apiUrlConfig;

    /**
     * Both order maps are changed without locking. Their getters return new maps that hold only
     * the entries with non-empty values.
     */
    private HashMap<String, String> orderExtraParameters = new HashMap<String, String>();
    private HashMap<String, String> orderSignatureExtraParameters = new HashMap<String, String>();

    // -1: not initialized, 0: initialization in progress, 1: initialized
    private AtomicInteger initState = new AtomicInteger(-1);

    // Zone values that take precedence over the configured ones when not empty
    private String zoneId = null;
    /**
     * configure resets both overrides to an empty string, so getZoneId and getZoneDesc then fall
     * back to the configured parameters.
     */
    private String zoneDesc = null;

    FusionEventReceiver mReceiver = new FusionEventReceiver() {

        @EventSubscribe(event = 65281)
        void onLazyDeviceReady(String param) {
            Log.i(TAG, "# >>> [F] Fusion onLazyDeviceReady");
            // Runs configure with the activity saved by init, then sends a device report with 0 as
            // the second argument.
            configure(activity);
            DataReporter.reportDevice(activity, 0);
        }

        @EventSubscribe(event = 65282)
        void onConfigureReady(final String param) {
            EventPublisher.instance().publish(65283, "");
        }

        @EventSubscribe(event = 65283)
        void onUpgradeFinished(final String param) {
            EventPublisher.instance().publish(268500737, "");
        }

        @EventSubscribe(event = 130818)
        void onLazyDeviceMiitReady(final String param) {
            // This second device report, with 1 as its argument, is sent only when the SDK version
            // code is 1018 or higher.
            if (FusionVersion.getVersionCode() >= 1018) {
                DataReporter.reportDevice(activity, 1);

            }
        }

        @EventSubscribe(event = 268500737)
        void onFusionReady(final String param) {
            Log.i(TAG, "# >>> [F] Fusion ready");
            // Posted to the main-looper handler, so pluginDispatcher.initialize runs on the UI
            // thread whichever thread published the event.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pluginDispatcher.initialize(activity);
                }
            });
        }

    };

    public static void startNetcore() {
        // The previous value returned by getAndSet is discarded, so this has the same effect as
        // set(true).
        netcoreStarted.getAndSet(true);
    }

    public static void stopNetcore() {
        netcoreStarted.set(false);
    }

    private FusionSDK() {
        int versionCode = versionCode();
        Log.i(TAG, "# >>> [F] Fusion SDK Version Code: " + versionCode);
        // Registers the native-activity dispatcher with ChannelActivityHelper before any other
        // setup in the constructor.
        ChannelActivityHelper.get().setActivityDelegateBridge(activityDispatcher);
        // checkMainThread only logs here. Construction goes on even off the main thread, and the
        // handler still targets the main looper.
        checkMainThread("constructor");
        this.handler = new Handler(Looper.getMainLooper());
        this.sdkListener = null;
        this.applicationListeners = new ArrayList<IApplicationListener>(2);
        this.apiUrlConfig = new ApiUrlConfig();
    }

    private static class InstanceHolder {

        /**
         * Created the first time InstanceHolder is used, which is the first getInstance call. JVM
         * class initialization makes this happen once, even with concurrent callers.
         */
        private static final FusionSDK instance = new FusionSDK();

    }

    public static FusionSDK getInstance() {
        return InstanceHolder.instance;
    }

    public static String versionName() {
        return FusionVersion.getVersionName();
    }

    public static int versionCode() {
        return FusionVersion.getVersionCode();
    }

    public boolean isDebugMode() {
        return isDebugModeFromParams();
    }

    public boolean initialized() {
        return initState.get() == 1;
    }

    public void setOnCreateCompatible(boolean compatible) {
        onCreateCompatible.set(compatible);
    }

    private boolean isDebugModeFromParams() {
        // Returns false when the parameters are not yet loaded or fusion_debug_mode is absent.
        // Otherwise it returns the stored boolean.
        if (this.sdkParams == null)
            return false;
        if (this.sdkParams.contains("fusion_debug_mode")) {
            return this.sdkParams.getBoolean("fusion_debug_mode");
        }
        return false;
    }

    private String getZoneIdFromParams() {
        if (this.sdkParams == null)
            return "-1";

        if (this.sdkParams.contains("fusion_zone_id")) {
            // The stored string goes through Numeric.convertToNumber with -1 as its default and is
            // then turned back into a String. Without loaded parameters or the key, the result is
            // "-1".
            return String.valueOf(Numeric.convertToNumber(this.sdkParams.getString("fusion_zone_id"), -1));
        }
        return "-1";
    }

    private String getZoneDescFromParams() {
        if (this.sdkParams == null)
            return "";

        // Returns an empty string when the parameters are not loaded or fusion_zone_desc is
        // absent.
        if (this.sdkParams.contains("fusion_zone_desc")) {
            return this.sdkParams.getString("fusion_zone_desc");
        }
        return "";
    }

    public Context getMainContext() {
        return this.activity;
    }

    public Activity getContext() {
        return this.activity;
    }

    public Application getApplication() {
        return this.application;
    }

    public Bundle getMetaData() {
        return this.metaData;
    }

    public HashMap<String, String> getOrderExtraParameters() {
        HashMap<String, String> result = new HashMap<String, String>();
        // The keys are copied into an array first. Entries whose value is null or empty are
        // dropped, so {"a":"1","b":""} gives {"a":"1"}. The result is a new map, so editing it
        // leaves the stored one unchanged.
        Object[] keys = this.orderExtraParameters.keySet().toArray();
        for (Object key : keys) {
            String value = this.orderExtraParameters.get(key);
            if (!TextUtils.isEmpty(value)) {
                result.put((String) key, value);
            }
        }
        return result;
    }

    public HashMap<String, String> getOrderSignatureExtraParameters() {
        HashMap<String, String> result = new HashMap<String, String>();
        // Same filtering as getOrderExtraParameters, applied to the signature map: only non-empty
        // values are copied into a new map.
        Object[] keys = this.orderSignatureExtraParameters.keySet().toArray();
        for (Object key : keys) {
            String value = this.orderSignatureExtraParameters.get(key);
            if (!TextUtils.isEmpty(value)) {
                result.put((String) key, value);
            }
        }
        return result;
    }

    public void putOrderExtraParameter(String key, String value) {
        // Null or empty values can be stored but are hidden by the getter. Putting an existing key
        // replaces its value.
        this.orderExtraParameters.put(key, value);
    }

    public void putOrderSignatureExtraParameter(String key, String value) {
        this.orderSignatureExtraParameters.put(key, value);
    }

    public String removeOrderExtraParameter(String key) {
        return this.orderExtraParameters.remove(key);
    }

    public String removeOrderSignatureExtraParameter(String key) {
        return this.orderSignatureExtraParameters.remove(key);
    }

    public void cleanupOrderExtraParameters() {
        this.orderExtraParameters.clear();
    }

    public void cleanupOrderSignatureExtraParameters() {
        this.orderSignatureExtraParameters.clear();
    }

    public void runOnMainThread(Runnable runnable) {
        // Falls back to the stored activity's UI thread only when there is no handler. When there
        // is neither a handler nor an activity, the runnable is not run.
        if (handler != null) {
            handler.post(runnable);
        } else {
            if (this.activity != null) {
                this.activity.runOnUiThread(runnable);
            }
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (this.handler != null) {
            // The delay is in milliseconds and counts on the main looper's clock. Without a
            // handler, the runnable is dropped after an error log.
            this.handler.postDelayed(runnable, delay);
        } else {
            Log.e(TAG, "# >>> [F] handler is null");
        }
    }

    public void submitExtraData(Activity activity, ExtraParameters extraParameters) {
        Log.d(TAG, "# >>> [F] extra: " + extraParameters.toString());
        // The report runs first, on the calling thread, and any exception from it is swallowed, so
        // a failed report does not stop the plugin dispatch below. uid stays empty unless a
        // successful token is held.
        try {
            String uid = "";
            if (fusionToken != null && fusionToken.isSuccess())
                uid = fusionToken.getUKey();
            DataReporter.reportExtraData(uid, extraParameters);

        } catch (Exception e) {

        }
        // Off the main thread, only the plugin dispatch is posted to the main looper; the report
        // above has already run.
        if (checkMainThread("submit")) {
            pluginDispatcher.submitExtraData(activity, extraParameters);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed submit");
                    pluginDispatcher.submitExtraData(activity, extraParameters);
                }
            });
        }
    }

    /**
     * Runs callAny on the main thread, posting it when called from another thread.
     */
    public void any(final Activity activity, final String command, final Map<String, String> params) {
        if (checkMainThread("exit")) {
            callAny(activity, command, params);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed any");
                    callAny(activity, command, params);
                }
            });
        }
    }

    public boolean hasAny(final Activity activity, final String command) {
        Log.i(TAG, "# >>> [F] Call hasAny");
        // Unlike the other plugin calls, this one is answered directly on the calling thread, with
        // no switch to the main thread.
        return pluginDispatcher.hasAny(activity, command);
    }

    public void init(final Activity activity) {
        // setSDKListener must come first, or initInternal kills the process. If both are called
        // off the main thread, their runnables join the same main-looper queue in call order, so
        // the listener is still set before init runs.
        if (checkMainThread("init")) {
            initInternal(activity);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed init");
                    initInternal(activity);
                }
            });
        }
    }

    public boolean launcherActivityIsSplashActivity() {
        try {
            // Resolves the app's MAIN/LAUNCHER activity through the activity stored by init. Any
            // exception, for example from a null context before init or a null result from
            // resolveActivity, is printed and yields false.
            String packageName = getInstance().getContext().getPackageName();
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
            launcherIntent.setPackage(packageName);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager packageManager = getInstance().getContext().getPackageManager();
            ActivityInfo activityInfo = packageManager.resolveActivity(launcherIntent, 0).activityInfo;
            if ("com.galsavan.android.fusion.options.SplashActivity".equals(activityInfo.name)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getAccessSdkVersionCode() {
        return accessSdkVersionCode;
    }

    public void setAccessSdkVersionCode(String versionCode) {
        accessSdkVersionCode = versionCode;
    }

    public void setSDKListener(final IFusionSDKListener listener) {
        Log.i(TAG, "# >>> [F] set listener");
        // Like the other public calls, the assignment goes through setListenerInternal directly on
        // the main thread, or is posted there from other threads.
        if (checkMainThread("set listener")) {
            Log.i(TAG, "# >>> [F] checkRunMainThread set listener");
            setListenerInternal(listener);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed set listener");
                    setListenerInternal(listener);
                }
            });
        }
    }

    public void onSwitchAccount(final String ext) {
        // The listener is told first. A non-empty ext then starts a new token request, whose
        // result arrives later through onAuthResult. A null or empty ext sends no request.
        if (this.sdkListener != null) {
            this.sdkListener.onSwitchAccount();
        }
        if (!TextUtils.isEmpty(ext)) {
            authorizeWithExtension(ext);
        }
    }

    public void onSwitchAccount() {
        if (this.sdkListener != null) {
            this.sdkListener.onSwitchAccount();
        }
    }

    public void switchLogin(final Activity activity) {
        // Same main-thread rule as the other account calls: a direct dispatch on the UI thread,
        // otherwise a posted runnable.
        if (checkMainThread("switch")) {
            pluginDispatcher.switchAccount(activity);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed switch");
                    pluginDispatcher.switchAccount(activity);
                }
            });
        }
    }

    public void login(final Activity activity) {
        if (checkMainThread("login")) {
            pluginDispatcher.login(activity);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed login");
                    pluginDispatcher.login(activity);
                }
            });
        }
    }

    public void logout(final Activity activity) {
        if (checkMainThread("logout")) {
            pluginDispatcher.logout(activity);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed logout");
                    pluginDispatcher.logout(activity);
                }
            });
        }
    }

    public void pay(final Activity activity, final PaymentParameters params) {
        Log.i(TAG, "# >>> [F] fusionsdk pay");
        // The parameters reach the plugin dispatcher unchanged. The result comes back through
        // onPayResult.
        if (checkMainThread("pay")) {
            pluginDispatcher.pay(activity, params);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed pay");
                    pluginDispatcher.pay(activity, params);
                }
            });
        }
    }

    public void openForum(final Activity activity) {
        Log.i(TAG, "# >>> [F] call openForum");
        // openForumInternal checks hasForum before calling the plugin dispatcher, so without
        // has_forum set to true the call only logs a warning.
        if (checkMainThread("openForum")) {
            openForumInternal(activity);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed openForum");
                    openForumInternal(activity);
                }
            });
        }
    }

    public void openVPlayer(final Activity activity) {
        Log.i(TAG, "# >>> [F] call openVPlayer");
        if (checkMainThread("openVPlayer")) {
            openVPlayerInternal(activity);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed openVPlayer");
                    openVPlayerInternal(activity);
                }
            });
        }
    }

    public void openUserCenter(final Activity activity) {
        if (checkMainThread("openUserCenter")) {
            openUserCenterInternal(activity);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed openUserCenter");
                    openUserCenterInternal(activity);
                }
            });
        }
    }

    public void openCustomerService(final Activity activity) {
        if (checkMainThread("openCustomerService")) {
            openCustomerServiceInternal(activity);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed openCustomerService");
                    openCustomerServiceInternal(activity);
                }
            });
        }
    }

    public void consumeItem(final String info) {
        // info is passed unchanged to the pay plugin through forwardToPayPlugin, on the main
        // thread.
        if (checkMainThread("consumeItem")) {
            pluginDispatcher.forwardToPayPlugin(info);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed consumeItem");
                    pluginDispatcher.forwardToPayPlugin(info);
                }
            });
        }
    }

    public void exit(final Activity activity) {
        if (checkMainThread("exit")) {
            exitInternal(activity);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed exit");
                    exitInternal(activity);
                }
            });
        }
    }

    public void onActivityFinish(int index, int requestCode, int resultCode) {
        // Only logs the three values through f; nothing else happens when a window finishes.
        f(index, requestCode, resultCode);
    }

    public void onAppAttachBaseContext(Application app, Context context) {
        Log.i(TAG, "# >>> [F] onAppAttachBaseContext");

        // Sets up the helpers and the application dispatcher before anything is read from the
        // configuration.
        ApplicationHolder.init(app);
        applicationDispatcher.attachBaseContext(app, context);

        this.application = app;
        // Cleared so that a repeated call does not keep the listeners from an earlier run.
        this.applicationListeners.clear();

        apiUrlConfig.load(context);

        // The plugin configuration must be loaded before sdkParams and metaData are read from the
        // factory. sdkParams must be set before getFusionUrl below, which reads it.
        PluginFactory.getInstance().loadPluginConfig(context);
        this.sdkParams = PluginFactory.getInstance().getFusionSDKParameters(context);
        this.metaData = PluginFactory.getInstance().getMetaData(context);

        String url = getFusionUrl();
        // A null or empty fusion_url kills the process here, so no URL setup and no listener
        // creation happens.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "# >>> [F] 请检查配置文件");
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        apiUrlConfig.setFusionUrl(url);
        // The base URL comes from the fusion URL and is set before fusion_domains is applied. The
        // domains value is null when that key is absent.
        ApiClient.setBaseUrl(apiUrlConfig.getBaseUrl());

        apiUrlConfig.setDomains(getDomainsFromParams());
        apiUrlConfig.applyDomains();

        if (this.metaData.containsKey("fusion_application_proxy")) {
            String proxies = this.metaData.getString("fusion_application_proxy");
            if (!TextUtils.isEmpty(proxies)) {
                // Entries are separated by commas and empty entries are skipped. For example,
                // ".x.A,,y.B" gives "com.galsavan.android.fusion.x.A" and "y.B". Classes that fail
                // to load are left out.
                String[] proxiesArray = proxies.split(",");
                for (String proxy : proxiesArray) {
                    if (!TextUtils.isEmpty(proxy)) {
                        Log.i(TAG, "# >>> [F] add a new application listener: " + proxy);
                        IApplicationListener listener = createApplicationListener(app, proxy);
                        if (listener != null) {
                            this.applicationListeners.add(listener);
                        }
                    }
                }
            }
        }

        // The game application value is one class name, not split on commas. It is added after the
        // proxy listeners, so it receives its callbacks last.
        if (this.metaData.containsKey("fusion_game_application")) {
            String proxy = this.metaData.getString("fusion_game_application");
            IApplicationListener listener = createApplicationListener(app, proxy);
            if (listener != null) {
                Log.i(TAG, "# >>> [F] add a game application listener: " + proxy);
                this.applicationListeners.add(listener);
            } else {
                Log.e(TAG, "# >>> [F] add a game application listener: " + proxy + " failed!");
            }
        }

        for (IApplicationListener listener : this.applicationListeners) {
            // Each listener built above receives the same base context, in list order.
            listener.attachBaseContext(context);
        }
    }

    public void onAppCreate(Application app) {
        this.application = app;
        ApplicationContextHelper.initApplicationContext(app.getApplicationContext());
        ApplicationContextHelper.initApplication(app);
        // The crash reporter gets fusion_crash_url, or an empty string when that key is absent.
        Bugly.getInstance().init(app, getSDKParameter("fusion_crash_url"));
        boolean result = ActivityTracker.get().beginTrackingIfPossible(app);
        // The boolean from beginTrackingIfPossible goes straight into setTrackingDisabled. A false
        // result is also logged as a warning.
        this.pluginDispatcher.setTrackingDisabled(result);
        if (!result) {
            Log.w(TAG, "# >>> [F] Automatic activity tracking not available on this API level, caller must invoke ActivityTracker methods manually!");
        }
        applicationDispatcher.onCreate(app);

        startNetcore();

        // startNetcore runs before the listeners' onCreate, and the listeners follow the
        // dispatcher.
        for (IApplicationListener listener : applicationListeners) {
            listener.onCreate();
        }
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        applicationDispatcher.onConfigurationChanged(app, newConfig);
        for (IApplicationListener listener : applicationListeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    public void onLowMemory(Application app) {
        // Only the dispatcher is notified. The metadata listeners receive no low-memory or
        // trim-memory events.
        applicationDispatcher.onLowMemory(app);
    }

    public void onTrimMemory(Application app, int level) {
        applicationDispatcher.onTrimMemory(app, level);
    }

    public void onTerminate(Application app) {
        applicationDispatcher.onTerminate(app);
        // Outstanding requests are cancelled before the listeners see onTerminate.
        SequenceNumber.getInstance().cancelRequestAll();

        for (IApplicationListener listener : applicationListeners) {
            listener.onTerminate();
        }
    }

    public void setActivityCallback(final IActivityCallback callback) {
        pluginDispatcher.addActivityCallback(callback);
    }

    public void attachBaseContext(final Activity activity, final Context newBase) {
        // Each activity hook passes its own long constant to isInjected. When that returns true,
        // the hook does nothing. Otherwise the native-activity dispatcher runs, followed by the
        // plugin dispatcher where a hook uses both.
        if (!ChannelActivityHelper.get().isInjected(activity, 2L)) {
            activityDispatcher.attachBaseContext(activity, newBase);
        }
    }

    public void preprocessing() {
        Log.i(TAG, "# >>> [F] preprocessing");
        LazyDevice.getInstance().initialize(activity);
    }

    @Deprecated
    public void onCreate(Activity activity) {
        if (!ChannelActivityHelper.get().isInjected(activity, 8L)) {
            // Without setOnCreateCompatible(true) nothing is dispatched. The same message is
            // logged at four levels.
            if (onCreateCompatible.get()) {
                onCreate(activity, null);
            } else {
                Log.i(TAG, "# >>> [F] 请调用onCreate(Activity activity, Bundle savedInstanceState)");
                Log.d(TAG, "# >>> [F] 请调用onCreate(Activity activity, Bundle savedInstanceState)");
                Log.w(TAG, "# >>> [F] 请调用onCreate(Activity activity, Bundle savedInstanceState)");
                Log.e(TAG, "# >>> [F] 请调用onCreate(Activity activity, Bundle savedInstanceState)");
            }
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (!ChannelActivityHelper.get().isInjected(activity, 8L)) {
            activityDispatcher.onCreate(activity, savedInstanceState);
            pluginDispatcher.onCreate(activity, savedInstanceState);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (!ChannelActivityHelper.get().isInjected(activity, 131072L)) {
            activityDispatcher.onNewIntent(activity, intent);
            pluginDispatcher.onNewIntent(activity, intent);

        }
    }

    public void onStart(final Activity activity) {
        if (!ChannelActivityHelper.get().isInjected(activity, 128L)) {
            activityDispatcher.onStart(activity);
            pluginDispatcher.onStart(activity);
        }
    }

    public void onResume(final Activity activity) {
        if (!ChannelActivityHelper.get().isInjected(activity, 8192L)) {
            activityDispatcher.onResume(activity);
            pluginDispatcher.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (!ChannelActivityHelper.get().isInjected(activity, 2048L)) {
            activityDispatcher.onPause(activity);
            pluginDispatcher.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (!ChannelActivityHelper.get().isInjected(activity, 512L)) {
            activityDispatcher.onStop(activity);
            pluginDispatcher.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (!ChannelActivityHelper.get().isInjected(activity, 32L)) {
            activityDispatcher.onDestroy(activity);
            pluginDispatcher.onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (!ChannelActivityHelper.get().isInjected(activity, 32768L)) {
            activityDispatcher.onRestart(activity);
            pluginDispatcher.onRestart(activity);
        }
    }

    public void onBackPressed(Activity activity) {
        if (!ChannelActivityHelper.get().isInjected(activity, 2097152L)) {
            // The native dispatcher's post-back step runs before the plugins' back handling.
            // onPreBackPressed is the separate earlier step, and the caller receives its boolean.
            activityDispatcher.onPostBackPressed(activity);
            pluginDispatcher.dispatchBackPressed(activity);
        }
    }

    public boolean onPreBackPressed(Activity activity) {
        if (!ChannelActivityHelper.get().isInjected(activity, 1048576L)) {
            return activityDispatcher.onPreBackPressed(activity);
        }
        // Returns false when the callback is reported as injected, without asking the dispatcher.
        return false;
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        // Restored and saved instance state, and window focus changes, reach only the
        // native-activity dispatcher, never the plugins.
        if (!ChannelActivityHelper.get().isInjected(activity, 536870912L)) {
            activityDispatcher.onRestoreInstanceState(activity, savedInstanceState);
        }
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        if (!ChannelActivityHelper.get().isInjected(activity, 134217728L)) {
            activityDispatcher.onSaveInstanceState(activity, outState);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (!ChannelActivityHelper.get().isInjected(activity, 8388608L)) {
            activityDispatcher.onWindowFocusChanged(activity, hasFocus);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!ChannelActivityHelper.get().isInjected(activity, 33554432L)) {
            activityDispatcher.onActivityResult(activity, requestCode, resultCode, data);
            pluginDispatcher.dispatchActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "# >>> permissions: " + permissions);
        if (!ChannelActivityHelper.get().isInjected(activity, 8589934592L)) {
            activityDispatcher.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            pluginDispatcher.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (!ChannelActivityHelper.get().isInjected(activity, 2147483648L)) {
            activityDispatcher.onConfigurationChanged(activity, newConfig);
            pluginDispatcher.onConfigurationChanged(activity, newConfig);
        }
    }

    private boolean checkMainThread(final String type) {
        // Off the main thread this logs an error and returns false; the callers then post their
        // work instead of running it. On the main thread it logs and returns true.
        if (!MainThreadChecker.isMainThread()) {
            Log.e(TAG, "# >>> [F] [" + type + "] 必须在主线程中执行！");
            return false;
        } else {
            Log.i(TAG, "# >>> [F] checkRunMainThread true");
        }
        return true;
    }

    /**
     * These native methods rely on the fusion-jni library loaded by the static block.
     */
    public native void nativePlatformSDKParametersParse(String json);

    public native void nativeFusionSDKParametersParse(String json);

    public native String nativeGetFusionSDKParameter(final String key);

    public static native void r(String channel);

    /**
     * Hands a fusion-server order to the pay plugin helper (PayOrderDelegate, plugin route). Only
     * orderId, cpOrderId, ukey, sign and ext reach the helper's pay; tm, specialPara and signPara
     * are not passed on.
     */
    public static void pay(Context context, String orderId, String cpOrderId, String ukey, String tm, String specialPara, String signPara, String sign, String ext, PaymentParameters params) {
        // The helper is read once into a local variable, so a concurrent setPluginHelpers call
        // cannot change it between the null check and the call.
        FusionPluginPayHelper helper = payHelper;
        if (helper == null) {
            Log.e(TAG, "# >>> [F] pay: no pay plugin");
            // Without a pay helper, the listener gets CODE_PAY_FAIL with cpOrderId as the message.
            getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, cpOrderId);
            return;
        }
        try {
            // The helper's pay is protected in another package.
            java.lang.reflect.Method method = FusionPluginPayHelper.class.getDeclaredMethod("pay",
                    String.class, String.class, String.class, String.class, String.class, PaymentParameters.class);
            method.setAccessible(true);
            // Method.invoke wraps any exception thrown by the helper's pay in an
            // InvocationTargetException. The catch below takes that too, so a failure inside the
            // helper is also reported as CODE_PAY_FAIL.
            method.invoke(helper, orderId, cpOrderId, ukey, sign, ext, params);
        } catch (Exception e) {
            Log.e(TAG, "# >>> [F] pay: " + e);
            getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, cpOrderId);
        }
    }

    public static native int gpd(String name, HashMapParcelable parameters);

    /**
     * A web window (CenterActivity / ScaleActivity) has closed; nothing else needs to know.
     */
    public static void f(int index, int requestCode, int resultCode) {
        // Logs the window index and the request and result codes; nothing else happens.
        Log.i(TAG, "# >>> [F] window closed: " + index + ", " + requestCode + ", " + resultCode);
    }

    private static FusionPluginPayHelper payHelper = null;

    /**
     * Only the pay helper is kept: pay() is the one route that needs a helper.
     */
    public static void setPluginHelpers(FusionPluginUserHelper user, FusionPluginPayHelper pay) {
        // Replaces the static helper read by the static pay method; passing null makes later pays
        // fail straight away.
        payHelper = pay;
    }

    public static native String re(String src);

    public static native String s(String extra);

    public static String getApi(final String api) {
        return ApiClient.getApi(api);
    }

    public String getAuthURL() {
        return ApiClient.getApi("user/gettoken");
    }

    private void callAny(final Activity activity, final String command, final Map<String, String> params) {
        Log.i(TAG, "# >>> [F] Call any <" + command + ">");
        // A null params map sends an empty HashMapParcelable. Otherwise each entry is appended in
        // the map's iteration order.
        HashMapParcelable anyParameters = new HashMapParcelable();
        if (params != null) {
            Set<Map.Entry<String, String>> sets = params.entrySet();
            for (Map.Entry<String, String> entry : sets) {
                anyParameters.append(entry.getKey(), entry.getValue());
            }
        }

        pluginDispatcher.sendAny(activity, command, anyParameters);
    }

    private void initInternal(final Activity activity) {
        Log.i(TAG, "# >>> [F] Call init");

        // With no listener the process is killed, so setSDKListener must be called before init.
        if (this.sdkListener == null) {
            Log.e(TAG, "# >>> [F] Call init must be after setSDKListener");
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        initInMainThread(activity);
    }

    private void setListenerInternal(final IFusionSDKListener listener) {
        // checkMainThread only logs here. The assignment happens on whichever thread runs this
        // method.
        checkMainThread("set listener inside");
        Log.i(TAG, "# >>> [F] callSetSDKListenerInMainLoop set listener");
        this.sdkListener = listener;
    }

    private void openVPlayerInternal(final Activity activity) {
        // Without has_vplayer set to true, only a warning is logged and no plugin is started.
        if (!hasVPlayer()) {
            Log.w(TAG, "# >>> [F] Check configuration file or wrong call!");
            return;
        }
        pluginDispatcher.startUserPlugin(activity);
    }

    private void openForumInternal(final Activity activity) {
        if (!hasForum()) {
            Log.w(TAG, "# >>> [F] Check configuration file or wrong call!");
            return;
        }

        pluginDispatcher.prepareUserPlugin(activity);
    }

    private void openUserCenterInternal(final Activity activity) {
        Log.i(TAG, "# >>> [F] Call openUserCenter");
        // The user center opens through attachUserPlugin and the customer service through
        // detachUserPlugin. Neither checks any parameter first.
        pluginDispatcher.attachUserPlugin(activity);
    }

    private void openCustomerServiceInternal(final Activity activity) {
        Log.i(TAG, "# >>> [F] Call openCustomerService");
        pluginDispatcher.detachUserPlugin(activity);
    }

    private void exitInternal(final Activity activity) {
        Log.i(TAG, "# >>> [F] Call Exit");
        // Exit is handed to the plugins, which answer later through onExitResult or onExitRequest.
        this.pluginDispatcher.exit(activity);
    }

    private void initInMainThread(final Activity activity) {
        // The state goes from -1 to 0 for the first caller only. A second call before the response
        // finds 0 and only warns. After a failure the state is back at -1, so the next call starts
        // again.
        final boolean initializing = this.initState.compareAndSet(-1, 0);
        // The activity is stored even on repeated calls, so the latest caller's activity replaces
        // the earlier one.
        this.activity = activity;
        if (initializing) {
            Log.i(TAG, "# >>> [F] mContext Ready");
            // Only the caller that moved the state from -1 to 0 starts AssistActivity.
            AssistActivity.start(activity);
        } else {
            int state = this.initState.get();
            switch (state) {
                case 0:
                    Log.w(TAG, "# >>> [F] Initialization is in progress, please do not call again");
                    break;
                // After success, the cached response is sent to the listener again with
                // CODE_INIT_SUCCESS.
                case 1: {
                    Log.w(TAG, "# >>> [F] Initialization is complete, please do not call again");
                    if (this.sdkListener != null) {
                        this.sdkListener.onInitResponse(FusionCode.CODE_INIT_SUCCESS, this.initResponse);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void onAuthResult(FusionToken token) {
        // The token is stored before the event is published and the listener is called, so code in
        // either place that calls getFusionToken() sees the new value.
        this.fusionToken = token;
        // Debug logging only. The token is then published on event 16781324 and passed to the
        // listener.
        if (FusionAider.isDebugMode()) {
            if (token.isSuccess()) {
                Log.d(TAG, "# >>> [F] authorized success");
            } else {
                Log.e(TAG, "# >>> [F] authorization failed");
            }
        }
        EventPublisher.instance().publish(16781324, token);

        if (sdkListener != null) {
            sdkListener.onAuthResponse(token);
        }
    }

    public void onInitResponse(int result, InitResponse response) {
        Log.i(TAG, "# >>> [F] onInitResponse: [" + this.sdkListener + "] -> " + response.getExtension());
        if (result == FusionCode.CODE_INIT_SUCCESS) {
            Log.i(TAG, "# >>> [F] 缓存sdk初始化成功onInitResponse: ");
            // The cached copy is built from isSDKExit and the extension. The state moves to 1 only
            // from 0, so a success that arrives when no init is in progress leaves the state as it
            // was.
            this.initResponse = new InitResponse(response.isSDKExit(), response.getExtension());
            this.initState.compareAndSet(0, 1);
        } else if (result == FusionCode.CODE_INIT_FAIL) {
            // A failure resets the state to -1, so a later init starts again. Any other result
            // code leaves the state unchanged.
            this.initState.set(-1);
        }
        if (this.sdkListener != null) {
            Log.e(TAG, "# >>> [F] mListener != null");
            this.sdkListener.onInitResponse(result, response);
        } else {
            Log.e(TAG, "# >>> [F] mListeners is null!");
        }
    }

    public void onPayResult(final int error, final String msg) {
        if (this.sdkListener != null) {
            this.sdkListener.onPayResponse(error, msg);
        }
    }

    public void onExitResult(final boolean exit) {
        // A confirmed exit cancels every outstanding request before the listener is told.
        if (exit) {
            SequenceNumber.getInstance().cancelRequestAll();
        }

        Log.i(TAG, "# >>> [F] onExitResult: [" + this.sdkListener + "] called");

        // Exceptions thrown by the listener are printed and dropped. Without a listener, an exit
        // of true kills the process and false does nothing.
        if (this.sdkListener != null) {
            try {
                if (exit) {
                    Log.i(TAG, "# >>> [F] onExitResult: [" + this.sdkListener + "] continue");
                    this.sdkListener.onExitResponse(FusionCode.CODE_EXIT_CONTINUE, "");
                } else {
                    Log.i(TAG, "# >>> [F] onExitResult: [" + this.sdkListener + "] cancel");
                    this.sdkListener.onExitResponse(FusionCode.CODE_EXIT_CANCEL, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (exit) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    public void onExitRequest(final int result) {
        // Works like onExitResult but takes the result code and passes it on unchanged. Only
        // CODE_EXIT_CONTINUE cancels requests, and, without a listener, kills the process.
        if (FusionCode.CODE_EXIT_CONTINUE == result) {
            SequenceNumber.getInstance().cancelRequestAll();
        }

        Log.i(TAG, "# >>> [F] onExitResult: [" + this.sdkListener + "] called");

        if (this.sdkListener != null) {
            try {
                Log.i(TAG, "# >>> [F] onExitResult: [" + this.sdkListener + "] cancel");
                this.sdkListener.onExitResponse(result, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (FusionCode.CODE_EXIT_CONTINUE == result) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    public void onLoginVerify(int code, final FusionToken result) {
        // The token is stored whatever the code. The listener hears onAuthResponse only when the
        // code is CODE_LOGIN_SUCCESS.
        this.fusionToken = result;
        if (this.sdkListener == null) {
            Log.e(TAG, "# >>>直接发给空中检验 mListener == null");
        } else {
            if (code == FusionCode.CODE_LOGIN_SUCCESS) {
                this.sdkListener.onAuthResponse(result);
                Log.e(TAG, "# >>>直接发给后台检验 [F] response:" + result);
            }
        }
    }

    @Deprecated
    public void onLoginResult(final int error, final String msg) {
        // Forwards msg as both the message and the user id.
        onLoginResult(error, msg, msg);
    }

    public void onLoginResult(final int error, final String msg, final String userId) {
        // Passes error and msg to onLoginResponse. Without a listener, the result is logged and
        // dropped.
        if (this.sdkListener != null) {
            Log.e(TAG, "# >>>直接发给客户端 [F]");
            this.sdkListener.onLoginResponse(error, msg);
        } else {
            Log.e(TAG, "# >>>直接发给客户端 [F] mListener是空的");
        }
    }

    public void onLogout(final int error, final String msg) {
        // The token is replaced with one built by the no-argument constructor, the same kind the
        // failed authorization path builds.
        this.fusionToken = new FusionToken();
        if (this.sdkListener != null) {
            this.sdkListener.onLogoutResponse(error, msg);
        }
    }

    public boolean isAuth() {
        return getAuthURL() != null;
    }

    public int getAppId() {
        // The app id, channel and sub-channel getters return 0 when the parameters are not loaded
        // or their key is absent.
        if (this.sdkParams == null)
            return 0;
        if (this.sdkParams.contains("fusion_app_id")) {
            return this.sdkParams.getInt("fusion_app_id");
        }
        return 0;
    }

    public String getAppKey() {
        if (this.sdkParams == null)
            return "";
        if (this.sdkParams.contains("fusion_app_key")) {
            return this.sdkParams.getString("fusion_app_key");
        }
        return "";
    }

    public int getChannelId() {
        if (this.sdkParams == null)
            return 0;
        if (this.sdkParams.contains("fusion_channel")) {
            return this.sdkParams.getInt("fusion_channel");
        }
        return 0;
    }

    public int getSubChannelId() {
        if (this.sdkParams == null)
            return 0;
        if (this.sdkParams.contains("fusion_sub_channel")) {
            return this.sdkParams.getInt("fusion_sub_channel");
        }
        return 0;
    }

    public String getFusionUrl() {
        // Returns null rather than an empty string when unset. onAppAttachBaseContext treats both
        // null and empty as fatal.
        if (this.sdkParams == null)
            return null;
        if (this.sdkParams.contains("fusion_url")) {
            return this.sdkParams.getString("fusion_url");
        }
        return null;
    }

    private String getDomainsFromParams() {
        if (this.sdkParams == null)
            return null;
        if (this.sdkParams.contains("fusion_domains")) {
            return this.sdkParams.getString("fusion_domains");
        }
        return null;
    }

    public FusionParameters getSDKParams() {
        return sdkParams;
    }

    public String getVersionCode() {
        if (this.sdkParams == null)
            return "";
        if (this.sdkParams.contains("fusion_sdk_version_code")) {
            return this.sdkParams.getString("fusion_sdk_version_code");
        }
        return "";
    }

    public FusionToken getFusionToken() {
        return fusionToken;
    }

    public boolean getParameter(final String key, final boolean defaultValue) {
        // Reads the manifest metadata Bundle, so onAppAttachBaseContext must have loaded metaData
        // first.
        return this.metaData.getBoolean(key, defaultValue);
    }

    public String getParameter(final String key, final String defaultValue) {
        if (this.metaData.containsKey(key)) {
            // String, Integer, Float, Double and Boolean values are turned into text; for example,
            // an Integer 42 gives "42". Any other type, or a missing key, returns defaultValue.
            Object obj = this.metaData.get(key);
            if (obj instanceof String) {
                return (String) obj;
            } else if (obj instanceof Integer) {
                return Integer.toString((Integer) obj);
            } else if (obj instanceof Float) {
                return Float.toString((Float) obj);
            } else if (obj instanceof Double) {
                return Double.toString((Double) obj);
            } else if (obj instanceof Boolean) {
                return Boolean.toString((Boolean) obj);
            }
        }
        return defaultValue;
    }

    public int getParameter(final String key, final int defaultValue) {
        return this.metaData.getInt(key, defaultValue);
    }

    public boolean getSDKParameter(final String key, final boolean defaultValue) {
        if (this.sdkParams == null)
            return defaultValue;
        if (this.sdkParams.contains(key)) {
            return this.sdkParams.getBoolean(key);
        }
        return defaultValue;
    }

    public String getSDKParameter(final String key) {
        // Returns an empty string, not null, when the parameters are not loaded or the key is
        // absent.
        if (this.sdkParams == null)
            return "";
        if (this.sdkParams.contains(key)) {
            return this.sdkParams.getString(key);
        }
        return "";
    }

    public int getSDKParameter(final String key, final int defaultValue) {
        if (this.sdkParams == null)
            return defaultValue;
        if (this.sdkParams.contains(key)) {
            return this.sdkParams.getInt(key);
        }
        return defaultValue;
    }

    public boolean isSplashRequired() {
        if (this.sdkParams == null)
            return false;
        if (this.sdkParams.contains("fusion_splash")) {
            final String splash = this.sdkParams.getString("fusion_splash");
            // Only "true" or "1", in any case, turn the splash on; "yes" or "0" give false.
            return "true".equalsIgnoreCase(splash) || "1".equalsIgnoreCase(splash);
        }
        return false;
    }

    private void setZoneId(final String zone) {
        this.zoneId = zone;
    }

    private void setZoneDesc(final String desc) {
        this.zoneDesc = desc;
    }

    public String getZoneDesc() {
        if (!TextUtils.isEmpty(this.zoneDesc)) {
            return this.zoneDesc;
        }
        return getZoneDescFromParams();
    }

    public String getZoneId() {
        // A non-empty override is used first. A null or empty one falls back to fusion_zone_id,
        // which gives "-1" when absent.
        if (!TextUtils.isEmpty(this.zoneId)) {
            return this.zoneId;
        }
        return getZoneIdFromParams();
    }

    public boolean hasForum() {
        // Missing parameters or a missing has_forum key give false. The value is logged before it
        // is returned.
        if (this.sdkParams == null)
            return false;
        Boolean hasForum = false;
        if (this.sdkParams.contains("has_forum")) {
            hasForum = this.sdkParams.getBoolean("has_forum");
        }
        Log.i(TAG, "# >>> [F] hasForum: " + hasForum);
        return hasForum != null ? hasForum : false;
    }

    public boolean hasVPlayer() {
        if (this.sdkParams == null)
            return false;
        Boolean hasVPlayer = false;
        if (this.sdkParams.contains("has_vplayer")) {
            hasVPlayer = this.sdkParams.getBoolean("has_vplayer");
        }
        Log.i(TAG, "# >>> [F] hasVPlayer: " + hasVPlayer);
        return hasVPlayer != null ? hasVPlayer : false;
    }

    private IApplicationListener createApplicationListener(Application app, String className) {
        IApplicationListener listener = null;
        if (className != null) {
            // A null or empty name gives null without trying to load a class.
            if (FusionTools.isNullOrEmpty(className)) {
                return null;
            }
            // A name starting with "." is relative to the package. For example, ".p.App" becomes
            // "com.galsavan.android.fusion.p.App".
            if (className.startsWith(".")) {
                className = "com.galsavan.android.fusion" + className;
            }
            try {
                // Needs a public no-argument constructor. A missing class, or one that cannot be
                // created or accessed, has its stack trace printed and yields null.
                listener = (IApplicationListener) Class.forName(className).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return listener;
    }

    static {
        // Runs when the class is first initialized, before any instance exists, so the native
        // methods declared here can be bound.
        SoLoader.loadLibrary("fusion-jni");
    }

    public static void configure(Activity activity) {
        // Called from the 65281 handler. It cancels any earlier configure request, builds the
        // configure parameters, resets both zone overrides and publishes 65282, which starts the
        // receiver's chain. Any exception is logged, and the event is not published.
        Log.i(TAG, "# >>> [F] configure");
        try {
            SequenceNumber.getInstance().cancelRequest(SequenceNumber.GROUP_CONFIGURE_REQUEST);
            // Numbers become strings by concatenation with an empty string; for example, an app id
            // of 1001 becomes "1001".
            String appId = FusionSDK.getInstance().getAppId() + "";
            String appKey = FusionSDK.getInstance().getAppKey();
            String subChannel = FusionSDK.getInstance().getSubChannelId() + "";
            String versionCode = FusionSDK.versionCode() + "";
            // The zone id and description are read straight from the parameters, not through
            // getZoneId()/getZoneDesc(), so any overrides do not apply here.
            final ConfigureParams configureParams =
                    new ConfigureParams(appId, appKey, subChannel, versionCode, FusionSDK.getInstance().getAccessSdkVersionCode());
            configureParams.setZoneId(FusionSDK.getInstance().getZoneIdFromParams());
            configureParams.setZoneDesc(FusionSDK.getInstance().getZoneDescFromParams());

            // A sequence number is taken, registered in the configure group and removed right away.
            // The cancelRequest call above still clears any earlier configure request first.
            final int sequenceNumber = SequenceNumber.getInstance().getSequenceNumber();
            SequenceNumber.getInstance().addSequenceNumber(sequenceNumber, SequenceNumber.GROUP_CONFIGURE_REQUEST);
            SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);

            Log.e(TAG, "# >>> [F] configure: failed");
            // Setting the overrides to empty makes getZoneId and getZoneDesc read the parameter
            // values.
            FusionSDK.getInstance().setZoneId("");
            FusionSDK.getInstance().setZoneDesc("");
            EventPublisher.instance().publish(65282, "");
        } catch (Exception e) {
            Log.e(TAG, "# >>> [F] configure: 发生错误 " + e);
        }
    }

    private void authorizeWithExtension(String ext) {
        // Any earlier token request is cancelled first, so only one authorization is tracked at a
        // time. Both callbacks remove their own sequence number when they run.
        SequenceNumber.getInstance().cancelRequest(SequenceNumber.GROUP_TOKEN_REQUEST);
        final int mSequenceNumber = SequenceNumber.getInstance().getSequenceNumber();
        SequenceNumber.getInstance().addSequenceNumber(mSequenceNumber, SequenceNumber.GROUP_TOKEN_REQUEST);

        Log.e(TAG, "# >>> extension: " + ext);
        int appId = FusionSDK.getInstance().getAppId();
        String appKey = FusionSDK.getInstance().getAppKey();
        int subChannel = FusionSDK.getInstance().getSubChannelId();
        int versionCode = FusionSDK.versionCode();
        // The request carries the app id and sub-channel as ints, the SDK version code as a
        // string, the access version code and the user/gettoken URL. The network call uses the
        // activity stored by init.
        final AuthRequest request =
                new AuthRequest(appId, appKey, subChannel, ext, versionCode + "", FusionSDK.getInstance().getAccessSdkVersionCode(),
                        FusionSDK.getInstance().getAuthURL(), null);
        ApiClient.execute(activity, mSequenceNumber, request, new NetworkListener() {
            @Override
            public void onFinish(int sequenceNumber, Object object, Bundle extra) {
                // The result object is cast to UserInfo, and its fields build the FusionToken
                // passed to onAuthResult.
                onSuccess(sequenceNumber, (UserInfo) object, extra);
            }

            public void onSuccess(int sequenceNumber, UserInfo userInfo, Bundle extra) {
                SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);
                FusionToken token = new FusionToken(userInfo.getUkey(), userInfo.getSdkUserId(), userInfo.getSdkUserName(), userInfo.getSdkNickName(), userInfo.getToken(),
                        userInfo.getTime(), userInfo.getExtension());
                onAuthResult(token);
            }

            @Override
            public void onError(int sequenceNumber, int statusCode, String desc, Bundle extra) {
                SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);
                Log.e(TAG, "# >>> [F] authorize failed: " + FusionSDK.getInstance().getAuthURL() + " - " + desc + "(" + statusCode + ")");
                // An error produces a token from the no-argument constructor, so onAuthResult and
                // the listener still receive a token.
                FusionToken token = new FusionToken();
                onAuthResult(token);
            }
        });
    }

}
