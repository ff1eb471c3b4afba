/*
 * Static helpers that read files from the app's assets and check connectivity. Both asset readers
 * open the asset, read it fully as UTF-8, return null on any IOException and close the stream in
 * finally. isNetworkAvailable turns every failure into false. isNullOrEmpty treats whitespace-only
 * text as empty.
 */
package com.galsavan.android.fusion.open.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Asset config and network helpers.
 */
public class FusionTools {

    private static final String TAG = "FusionTools";

    private FusionTools() {
    }

    /**
     * Reads an assets .properties file (UTF-8). Null when the asset is missing or unreadable.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            Properties properties = new Properties();
            // Reading through a UTF-8 reader keeps non-ASCII values intact, where
            // Properties.load(InputStream) would decode ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
            Map<String, String> result = new HashMap<String, String>();
            // Copying into a HashMap drops key order. A key that appears twice in the file already
            // kept its last value during load.
            for (String key : properties.stringPropertyNames()) {
                result.put(key, properties.getProperty(key));
            }
            return result;
        } catch (IOException e) {
            Log.w(TAG, "# >>> asset not read: " + assetName);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The whole text of an asset (UTF-8); null when the asset is missing.
     */
    public static String getAssetConfigs(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1, so an asset of any size is read
            // whole.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding only after all bytes are collected keeps a multi-byte UTF-8 character from
            // being split across chunks.
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null service is treated as no network.
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network. Only a connected
            // active network counts.
            return info != null && info.isConnected();
        } catch (Exception e) {
            // A SecurityException, for example when ACCESS_NETWORK_STATE is missing, ends up here
            // and is reported as no network.
            Log.w(TAG, "# >>> network state unknown: " + e);
            return false;
        }
    }

    public static boolean isNullOrEmpty(String text) {
        // Example: null, "" and "  " all give true; " a " gives false.
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim());
    }

    /**
     * Close failures are ignored so they cannot replace the method's result or the exception
     * already thrown.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
