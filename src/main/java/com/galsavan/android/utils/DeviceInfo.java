/*
 * Reads device and network identifiers from Android system services and settings, and returns them
 * as plain strings. DeviceTokens calls getAndroidId, getImei and getSimSerial, and reuses the
 * package-visible encrypt helper so every encrypted value uses the same DES key and IV. Of the
 * public readers, only getDeviceModel encrypts its result. The readers that call a system service
 * catch exceptions: most return null, and getNetworkType falls back to "0-UNKNOWN".
 */
package com.galsavan.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galsavan.android.base.crypto.CipherDES;
import com.galsavan.android.fusion.network.security.CipherKeys;

/**
 * 读取出来的设备信息<br>
 */
public class DeviceInfo {

    // 设备型号（加密）
    public static String getDeviceModel() {
        String deviceModel = Build.MODEL;
        // A null or empty model returns "" without calling the cipher, so the result is either
        // ciphertext or "".
        if (!TextUtils.isEmpty(deviceModel)) {
            return encrypt(deviceModel);
        }
        return "";
    }

    // android id
    public static String getAndroidId(Context context) {
        String androidid;
        try {
            // Settings.Secure.getString gives null when the setting is absent. Any exception, such
            // as a null context, is printed and also gives null.
            androidid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
            androidid = null;
        }
        return androidid;
    }

    /**
     * Package-private DES wrapper. Empty input and a null or empty cipher result both map to "",
     * so callers get ciphertext or "" and never null.
     */
    static String encrypt(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        String cipherText = CipherDES.encrypt(source, CipherKeys.KEY,
                CipherKeys.IV);
        if (!TextUtils.isEmpty(cipherText)) {
            return cipherText;
        }
        return "";
    }

    /**
     * 系统版本<br>
     */
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    // IMEI
    public static String getImei(Context context) {

        // imei stays null when the service is missing or any call throws, because the catch block
        // is empty.
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
                // With no device id, the ANDROID_ID setting is returned instead, so this "IMEI"
                // can be the Android id. The fallback runs only when a TelephonyManager was found.
                if (imei == null) {
                    imei = Settings.Secure.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            }
        } catch (Exception ex) {

        }
        return imei;
    }


    // android 系统版本号
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    // 获取sim卡的IMSI;
    public static String getSimSerial(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Returns the subscriber id reported by TelephonyManager, not the SIM serial. It
                // returns null when the service is missing or the call throws.
                return tm.getSubscriberId();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // 获取手机号码
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Returns the line-1 number. It returns null when the service is missing or the
                // call throws.
                return tm.getLine1Number();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // 获取mac address
    public static String getMacAddress(Context context) {
        try {
            // Asks the application context for the Wi-Fi service. A null manager or null
            // connection info gives null.
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取网络类型
    public static String getNetworkType(Context context) {
        try {
            // Catches any runtime exception from the lookup and maps it to the same "0-UNKNOWN"
            // value used when there is no network.
            return buildNetworkType(context);
        } catch (Exception e) {
            e.printStackTrace();
            return "0-UNKNOWN";
        }
    }

    // 获取网络类型
    private static String buildNetworkType(Context context) {
        // The first field is 1 for Wi-Fi and 0 for everything else, so every failure path returns
        // "0-UNKNOWN".
        if (context == null) {
            return "0-UNKNOWN";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "0-UNKNOWN";
        }

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return "0-UNKNOWN";
        }

        int type = ni.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            int subType = ni.getSubtype();
            String subTypeName = ni.getSubtypeName();
            // Mobile networks add the subtype number and name. For example, subtype 13 with name
            // "LTE" produces "0-13-LTE".
            return "0-" + subType + "-" + subTypeName;
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            return "1-WIFI";
        } else {
            // Any active network that is neither mobile nor Wi-Fi gets the same value as having no
            // network.
            return "0-UNKNOWN";
        }
    }
}
