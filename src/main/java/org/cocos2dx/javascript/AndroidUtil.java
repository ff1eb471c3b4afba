/*
 * Static helpers that read device identifiers and network facts for an activity; they return ""
 * instead of null, except getOAID, where null means no answer came in time. getOAID is the only
 * one that waits on a callback.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.galsavan.android.utils.DeviceInfo;
import com.obmenia.OAIDObserver;
import com.obmenia.sdk.BeApi;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Device facts the game asks SDKBridge for.
 */
public class AndroidUtil {
    private static final String TAG = "AndroidUtil";

    /** Longest wait for the OAID provider to answer. */
    private static final long OAID_WAIT_SECONDS = 3L;

    /**
     * IMEI where the system still gives it, else the Android id; empty when neither can be read
     * (Android 10 and later refuse the IMEI to apps).
     */
    public static String getDeviceID(Activity activity) {
        String id = DeviceInfo.getImei(activity);
        // A null from DeviceInfo becomes "", so callers always get a string; getIMSI below keeps
        // the same rule.
        return id == null ? "" : id;
    }

    /**
     * Blocks for up to OAID_WAIT_SECONDS, so call it off the main thread. Null when no OAID came.
     */
    public static String getOAID(Activity activity) {
        // A one-slot array lets the anonymous observer store the value, since captured locals must
        // be effectively final.
        final String[] oaid = new String[1];
        // Only the first call to valid releases the wait; later calls just overwrite the slot.
        final CountDownLatch latch = new CountDownLatch(1);
        BeApi.registerOAIDObserver(activity, new OAIDObserver() {
            public void valid(String value) {
                oaid[0] = value;
                latch.countDown();
            }
        });
        try {
            // await returns false on timeout, and the method then returns whatever the slot holds,
            // null if the observer never answered.
            if (!latch.await(OAID_WAIT_SECONDS, TimeUnit.SECONDS)) {
                Log.w(TAG, "# >>> no OAID within " + OAID_WAIT_SECONDS + " s");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up can still see the interruption; the
            // method then returns without waiting any longer.
            Thread.currentThread().interrupt();
        }
        return oaid[0];
    }

    public static String getIMSI(Activity activity) {
        String imsi = DeviceInfo.getSimSerial(activity);
        return imsi == null ? "" : imsi;
    }

    /**
     * "1-WIFI", "0-<subtype>-<name>" on a mobile network (e.g. "0-13-LTE"), else "0-UNKNOWN".
     */
    public static String getNetworkType(Activity activity) {
        return DeviceInfo.getNetworkType(activity);
    }

    /**
     * Name of the SIM's operator, else of the network's; empty when there is neither.
     */
    public static String getOperator(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // A null service falls through to the empty result.
            if (tm != null) {
                String name = tm.getSimOperatorName();
                // An empty SIM operator name falls back to the network operator name, and a null
                // from either becomes "".
                if (TextUtils.isEmpty(name)) {
                    name = tm.getNetworkOperatorName();
                }
                return name == null ? "" : name;
            }
        } catch (Exception e) {
            // Any exception is printed and ends in the empty result below.
            e.printStackTrace();
        }
        return "";
    }
}
