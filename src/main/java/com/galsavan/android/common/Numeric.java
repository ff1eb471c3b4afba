/*
 * Parses text into an int, long, float or double and returns the given default in place of
 * throwing. It also fills byte arrays from one shared SecureRandom.
 */
package com.galsavan.android.common;

import android.text.TextUtils;

import java.security.SecureRandom;

public class Numeric {

    private static final String TAG = "Numeric";

    /**
     * One generator is shared by every call to nextBytes.
     */
    private static SecureRandom mSecureRandom = new SecureRandom();

    /**
     * Null, empty or unparsable text returns def. For example, "12a" returns def, and so does
     * "3000000000", which is too large for an int.
     */
    public static int convertToNumber(String value, int def) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return def;
    }

    public static long convertToNumber(String value, long def) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Long.parseLong(value);
            }
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Float.parseFloat accepts surrounding whitespace and exponent forms, so " 1e3 " gives 1000.0.
     */
    public static float convertToNumber(String value, float def) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Float.parseFloat(value);
            }
        } catch (Exception e) {
        }
        return def;
    }

    public static double convertToDouble(String value, double def) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Double.parseDouble(value);
            }
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Overwrites every element of the given array in place.
     */
    public static void nextBytes(byte[] bytes) {
        mSecureRandom.nextBytes(bytes);
    }
}
