package com.obmenia.sdk.utils;

/**
 * Flags shared by the pay and login screens.
 */
public class Constants {
    /** A pay result has been given to the game for the current order. */
    public static boolean ISPAYCALLBACK = false;
    /** The own pay dialog is showing (its activity results are pay results). */
    public static boolean TWPAYDIALOGSHOWING = false;
    /** A web pay page was opened; its order is queried when it returns. */
    public static boolean ISWEBPAY = false;
    /** The account login view is to be shown first (after an account change). */
    public static boolean BUER_ISUPDATA_ACCOUNT = false;
}
