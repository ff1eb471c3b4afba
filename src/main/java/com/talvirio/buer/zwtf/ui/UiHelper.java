/*
 * Reads display metrics and orientation from an Android Context. getDisplayMetrics fills a
 * DisplayMetrics from the window manager's default display, and dpToPx and getScreenWidth build on
 * it. isLandscape reads the resource configuration instead.
 */
package com.talvirio.buer.zwtf.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

/**
 * UI效果的工具类
 */
public class UiHelper {
    public static final String LOG_TAG = "UiHelper";

    /**
     * Multiplies by the display density. For example, 16 dp at density 2.0 gives 32.0 px. If the
     * metrics could not be filled, density keeps its default and the result reflects that.
     */
    public static float dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return dp * displayMetrics.density;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // With a null context or no window service, the metrics object is returned unfilled, so
        // callers get its default field values rather than an exception.
        if (context != null) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null) {
                manager.getDefaultDisplay().getMetrics(displayMetrics);
            }

        }
        return displayMetrics;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.widthPixels;
    }


    /**
     * 判断横竖屏
     */
    public static boolean isLandscape(Context context) {
        // A null context is reported as landscape.
        if (context == null) {
            return true;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Only ORIENTATION_LANDSCAPE counts as landscape. Every other configuration value,
        // including undefined, falls through to portrait.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(LOG_TAG, "landscape");
            return true;
        } else {
            Log.i(LOG_TAG, "portrait");
            return false;
        }
    }


}
