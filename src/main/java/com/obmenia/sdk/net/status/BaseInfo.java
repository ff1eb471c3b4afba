/*
 * Mutable static fields shared across the whole SDK, without locking. Values start empty (or null,
 * true, 0) until setup and login code assigns them, so readers must cope with unset values.
 */
package com.obmenia.sdk.net.status;

import com.obmenia.sdk.model.LoginReturn;

/**
 * Process-wide state of the channel SDK: ids from the manifest meta-data, the device data, and
 * the session of the logged-in account.
 */
public class BaseInfo {
    /** BUER_GAME_ID, BUER_APP_KEY and the channel (BUER_CHANNELID, "1" = own channel). */
    public static String gAppId = "";
    public static String gAppKey = "";
    public static String gChannelId = "";
    /** URL-encoded DES text of the device environment (emulator/root/cpu). */
    public static String gDes = "";
    public static String gOAId = "";
    /** Pay type chosen in the pay dialog (reported with the pay result). */
    public static String PayType = "";
    public static String argeement_url = "";
    /** Session id of a password/SMS flow in progress (forgot password, phone login). */
    public static String tempPhpsessid = "";
    /**
     * Starts null, so reads need a null check until a login has stored a session.
     */
    public static LoginReturn gSessionObj;
    public static boolean isShowFloatView = true;
    public static int screenOrientation;
}
