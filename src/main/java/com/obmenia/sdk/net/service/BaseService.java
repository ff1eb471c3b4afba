/*
 * Holds the server addresses the HTTP helpers post to, as public static fields that can be
 * reassigned while running. The derived URLs are built from COMMON_DOMAIN once, when the class
 * initialises. Changing COMMON_DOMAIN later therefore leaves BASE_URL, LOGIN_URL and the others on
 * the old host.
 */
package com.obmenia.sdk.net.service;

/**
 * Addresses of the channel SDK's servers.
 */
public class BaseService {
    public static String COMMON_DOMAIN = "http://sdk.example";
    /** Base of web pages such as COMMON_DOMAIN_IMAGE + "/html/xieyi.html" (agreement). */
    public static String COMMON_DOMAIN_IMAGE = "http://sdk.example";
    /** Account actions, selected by the form field do=. */
    public static String BASE_URL = COMMON_DOMAIN + "/api/user.php";
    /** Login type (do=login) and pay type (do=pay) of the channel. */
    public static String LOGIN_URL = COMMON_DOMAIN + "/api/login.php";
    /** Activation of the game on this device (once). */
    public static String JH_URL = COMMON_DOMAIN + "/api/activate.php";
    public static String EMULATOR_URL = COMMON_DOMAIN + "/api/emulator.php";
    /** Role data of the game. */
    public static String REPORT_URL = COMMON_DOMAIN + "/api/report.php";
    /** Orders and pay queries, selected by the form field op=. */
    public static String Pay_URL = "http://pay.example/api/pay.php";
    /** Pay channel switches (do=wx_switch / ali_switch). */
    public static String PayChange_URL = "http://pay.example/api/paychange.php";

    /**
     * Reads the field at call time, so a reassigned LOGIN_URL is what gets returned.
     */
    public static String getURL_LOGIN() {
        return LOGIN_URL;
    }

    public static String getURL_EMULATOR() {
        return EMULATOR_URL;
    }
}
