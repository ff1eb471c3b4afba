/*
 * Fixed version number and name of the fusion layer, read through two static getters; the private
 * constructor blocks instances.
 */
package com.galsavan.android.fusion;

/**
 * Version of the fusion SDK layer. Code 1013 and up sends the zone with orders, 1018 and up
 * reports device data on the Miit event.
 */
public class FusionVersion {

    /**
     * Kept in step with VERSION_NAME: 1018 pairs with "1.0.18".
     */
    private static final int VERSION_CODE = 1018;
    private static final String VERSION_NAME = "1.0.18";

    private FusionVersion() {
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
