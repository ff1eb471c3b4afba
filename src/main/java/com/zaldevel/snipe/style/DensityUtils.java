/*
 * Converts dp to pixels and scales design text sizes to sp, reading the display metrics of the
 * given context on every call.
 */
package com.zaldevel.snipe.style;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversions for the web windows.
 */
public class DensityUtils {

    /** Width in pixels of the design the configured text sizes were given for. */
    private static final float DESIGN_WIDTH_PX = 1080f;

    public static int dp(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Turns a text size in pixels of a 1080-pixel-wide design into sp for this screen, e.g. 48 gives
     * 16sp on a 1080-pixel-wide screen of density 3.
     */
    public static float sp(Context context, int designPx) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter side is used so the result does not change with orientation; a 2340x1080
        // screen in landscape still scales by 1080.
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return designPx * (shortSide / DESIGN_WIDTH_PX) / metrics.scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
