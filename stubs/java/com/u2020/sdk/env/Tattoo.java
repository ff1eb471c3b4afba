// Stand-in for com.u2020.sdk.env.Tattoo (outside device-environment and OAID library); the
// answers are computed from the device: Build fields (emulator guess), su binaries / test-keys
// (root guess), the CPU ABI, and an id derived from Settings.Secure.ANDROID_ID in place of the OAID.
package com.u2020.sdk.env;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;

public final class Tattoo {
    /** Virtual-state values of key "a". */
    private static final int EMULATOR = 0;
    private static final int REAL_DEVICE = 1;
    private static final int UNKNOWN = 2;

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"
    };

    public interface O {
        void valid(String oaid);
    }

    public interface CallBack {
        void onComplete(JSONObject json);
    }

    private Tattoo() {
    }

    /** Root flag (Boolean). */
    public static Object b() {
        return isRooted();
    }

    /** Hands over the device id: a hash of ANDROID_ID, or "" when there is none. */
    public static void o(Context context, O observer) {
        if (observer == null) {
            return;
        }
        String oaid = "";
        if (context != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                oaid = sha256(androidId);
            }
        }
        observer.valid(oaid);
    }

    /** Calls back with {"a": virtual state (0 emulator, 1 device, 2 unknown), "b": root, "c": cpu}. */
    public static void env(Context context, CallBack callBack) {
        if (callBack == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("a", virtualState());
            json.put("b", isRooted());
            json.put("c", cpu());
        } catch (Exception e) {
            // keys and values are plain; nothing to do
        }
        callBack.onComplete(json);
    }

    private static int virtualState() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        if (fingerprint.isEmpty() && model.isEmpty() && hardware.isEmpty()) {
            return UNKNOWN;
        }
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || fingerprint.contains("robolectric")
                || model.contains("emulator") || model.contains("android sdk built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || hardware.contains("robolectric")
                || product.startsWith("sdk") || product.contains("emulator") || product.contains("vbox")) {
            return EMULATOR;
        }
        return REAL_DEVICE;
    }

    private static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static String cpu() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null && abis.length > 0 && !TextUtils.isEmpty(abis[0])) {
            return abis[0];
        }
        String arch = System.getProperty("os.arch");
        return arch == null ? "" : arch;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private static String sha256(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
