/*
 * Bridges IPlatformSDK calls to the TanLanSDK singleton and serves channel parameters from a store
 * held in Java. Login, logout, pay and switchAccount are forwarded only when the given Context is
 * an Activity and otherwise do nothing, while submitExtraData and exit cast the Context directly.
 * Each instance keeps its own HybridData handle, either made here or passed in. ParameterProvider
 * reads through the private static parameter store, which loads the index-2 map from an asset
 * properties file on first use and then shares that map across every instance.
 */
package com.galsavan.android.universal.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galsavan.android.common.HashMapParcelable;
import com.galsavan.android.common.Numeric;
import com.galsavan.android.fusion.open.helper.PurchaseHelper;
import com.galsavan.android.fusion.open.iface.IParameterProvider;
import com.galsavan.android.fusion.open.iface.IPlatformSDK;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.open.utils.FusionTools;
import com.galsavan.android.fusion.platform.TanLanSDK;
import com.galsavan.android.jni.HybridData;
import com.sydevo.android.utils.ApplicationHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PlatformSDK implements IPlatformSDK {

    private static final String TAG = PlatformSDK.class.getSimpleName();

    /**
     * Peer handle; the field keeps it reachable for as long as this object lives.
     */
    private final HybridData mHybridData;

    /**
     * Builds a fresh HybridData for the no-argument constructor; each call yields a new object.
     */
    private static HybridData initHybrid() {
        return new HybridData();
    }

    /**
     * Supplies an empty sign content for every payment, whatever the parameters.
     */
    private PurchaseHelper.IPurchaseHelperDelegate purchaseDelegate = new PurchaseHelper.IPurchaseHelperDelegate() {
        @Override
        public String getSignContent(PaymentParameters parameters) {
            return "";
        }
    };

    private PurchaseHelper purchaseHelper = new PurchaseHelper();

    /**
     * Created from Java (FusionSDKDelegate): makes a new peer.
     */
    public PlatformSDK() {
        Log.i(TAG, "# >>> [P] PlatformSDK java");
        mHybridData = initHybrid();
    }

    /**
     * Created with a peer the caller already holds.
     */
    public PlatformSDK(HybridData hybridData) {
        Log.i(TAG, "# >>> [P] PlatformSDK native");
        mHybridData = hybridData;
    }



    /**
     * Accepts any named call and does nothing with it.
     */
    @Override
    public void any(Context context, String name, HashMapParcelable params) {
    }

    /**
     * Returns false for every name.
     */
    @Override
    public boolean hasAny(Context context, String name) {
        return false;
    }

    @Override
    public void initialize(Context context) {
        Log.i(TAG, "# >>> [P] PlatformSDK initialize");

        // Initialization only signals readiness to TanLanSDK; the context is not used.
        TanLanSDK.getInstance().listenerReady();
    }


    @Override
    public void login(Context context) {
        Log.i(TAG, "# >>> [P] PlatformSDK login");
        // A Context that is not an Activity, such as an Application, skips the login with no
        // error, since TanLanSDK takes an Activity.
        if(context instanceof Activity) {
            TanLanSDK.getInstance().login((Activity)context);
        }
    }

    @Override
    public void logout(Context context) {
        Log.i(TAG, "# >>> [P] PlatformSDK logout");
        if(context instanceof Activity) {
            TanLanSDK.getInstance().logout((Activity)context);
        }
    }

    @Override
    public void pay(Context context, PaymentParameters parameters) {
        Log.i(TAG, "# >>> [P] PlatformSDK pay");
        if(context instanceof Activity) {
            TanLanSDK.getInstance().pay((Activity)context, parameters);
        }
    }

    /**
     * The channel, app, partner, key and icon arguments are not passed on, so this behaves the
     * same as pay(Context, PaymentParameters).
     */
    public void pay(Context context, String channelCode, String appId, String partnerId, String partnerKey, String notifyIcon, PaymentParameters parameters) {
        Log.i(TAG, "# >>> [P] PlatformSDK channel pay");
        if(context instanceof Activity) {
            TanLanSDK.getInstance().pay((Activity)context, parameters);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        Log.i(TAG, "# >>> [P] PlatformSDK finalize");
        super.finalize();
    }


    @Override
    public void submitExtraData(Context context, ExtraParameters parameters) {
        // Requires an Activity: any other Context throws ClassCastException at the cast, while a
        // null Context passes the cast as null.
        TanLanSDK.getInstance().submitExtraData((Activity)context, parameters);
    }

    @Override
    public void exit(Context context) {
        Log.i(TAG, "# >>> [P] PlatformSDK exit");
        // Same precondition as submitExtraData: the Context must be an Activity or the cast
        // throws.
        TanLanSDK.getInstance().exit((Activity)context);
    }

    @Override
    public void switchAccount(Context context) {
        Log.i(TAG, "# >>> [P] PlatformSDK switch");
        // Switching account is done as a logout through TanLanSDK; no new login is started here.
        if(context instanceof Activity) {
            TanLanSDK.getInstance().logout((Activity)context);
        }
    }

    /**
     * Typed reads over the parameter store below. containsParameter is checked first, so absent
     * keys never reach getParameter; an absent or null value yields the default.
     */
    public static class ParameterProvider implements IParameterProvider {

        @Override
        public boolean containsParameter(int index, String parameterKey) {
            return PlatformSDK.containsParameter(index, parameterKey);
        }

        @Override
        public String getParameter(int index, String parameterKey) {
            return PlatformSDK.getParameter(index, parameterKey);
        }

        @Override
        public String getString(int index, String parameterKey, String defaultValue) {
            // A missing key and a key mapped to null both become null here and then give the
            // default.
            String value = (containsParameter(index, parameterKey) ? getParameter(index, parameterKey) : null);
            return (value == null ? defaultValue : value);
        }

        @Override
        public Boolean getBoolean(int index, String parameterKey, boolean defaultValue) {
            String value = (containsParameter(index, parameterKey) ? getParameter(index, parameterKey) : null);
            // Example: "TRUE" gives true, while "yes" or "" gives false; only a missing or null
            // value gives defaultValue.
            return (value == null ? defaultValue : !TextUtils.isEmpty(value) && Boolean.parseBoolean(value));
        }

        @Override
        public int getInteger(int index, String parameterKey, int defaultValue) {
            String value = (containsParameter(index, parameterKey) ? getParameter(index, parameterKey) : null);
            // Parsing goes through Numeric.convertToNumber, with the same default passed as its
            // fallback.
            return (value == null ? defaultValue : Numeric.convertToNumber(value, defaultValue));
        }
    }



//////////////////////////////////////////////////////////////////////////////////////////////
// Parameter store (Java in place of the lost native one)
//////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Index 2 holds the platform SDK's parameters (orientation, game_name), read once from the
     * assets file _65_developer_config.properties; other indexes hold nothing.
     */
    private static final int PLATFORM_PARAMETERS = 2;
    /**
     * Null until the first read at index 2, then holds that map for the rest of the process.
     */
    private static Map<String, String> platformParameters = null;

    /**
     * Synchronized so that only one thread loads the asset file. Example: index 0 gets an empty
     * immutable map, so getString(0, k, "x") returns "x".
     */
    private static synchronized Map<String, String> parameters(int index) {
        if (index != PLATFORM_PARAMETERS) {
            return Collections.emptyMap();
        }
        if (platformParameters == null) {
            Map<String, String> config = FusionTools.getAssetPropConfig(ApplicationHolder.getApp(), "_65_developer_config.properties");
            // A null result from FusionTools still sets an empty map, so the load is not repeated
            // on later calls.
            platformParameters = config != null ? config : new HashMap<String, String>();
        }
        return platformParameters;
    }

    private static boolean containsParameter(int index, String parameterKey) {
        return parameters(index).containsKey(parameterKey);
    }

    private static String getParameter(int index, String parameterKey) {
        return parameters(index).get(parameterKey);
    }
//////////////////////////////////////////////////////////////////////////////////////////////
}
