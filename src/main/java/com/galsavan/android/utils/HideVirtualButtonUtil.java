/*
 * Puts an Activity into sticky immersive full screen, hiding the navigation and status bars, on
 * API 19 and above. The View flag constants and setSystemUiVisibility are reached through
 * ReflectionUtil, and the flags are OR-ed into one value that is set on the window's decor view.
 */
package com.galsavan.android.utils;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.galsavan.android.common.reflect.ReflectionUtil;

public class HideVirtualButtonUtil {
    private static final String TAG = HideVirtualButtonUtil.class.getSimpleName();

    /**
     * <p>隐藏虚拟按键</p>
     */
    public static void hide(Activity activity) {
        // Below KITKAT the call does nothing; SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API
        // 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // If getConstantValue returns null, unboxing it to int throws
                // NullPointerException, which the catch below logs.
                int systemUiFlagLayoutHideNavigation = (Integer) ReflectionUtil.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                int systemUiFlagLayoutFullscreen = (Integer) ReflectionUtil.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int systemUiFlagHideNavigation = (Integer) ReflectionUtil.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                int systemUiFlagFullscreen = (Integer) ReflectionUtil.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
                int systemUiFlagImmersiveSticky = (Integer) ReflectionUtil.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                int systemUiFlagLayoutStable = (Integer) ReflectionUtil.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

                // LAYOUT_STABLE together with the two LAYOUT flags keeps content laid out at full
                // size while the bars are hidden.
                ReflectionUtil.invokeInstanceMethod(activity.getWindow().getDecorView(), "setSystemUiVisibility",
                        new Class<?>[] {int.class},
                        new Object[] {systemUiFlagLayoutStable |
                                systemUiFlagLayoutHideNavigation |
                                systemUiFlagLayoutFullscreen |
                                systemUiFlagHideNavigation |
                                systemUiFlagFullscreen |
                                systemUiFlagImmersiveSticky });
            } catch (NullPointerException e) {
                // Only NullPointerException is caught; any other exception thrown in the block
                // reaches the caller.
                Log.e(TAG, "hideVirtualButton", e);
            }
        }
    }
}
