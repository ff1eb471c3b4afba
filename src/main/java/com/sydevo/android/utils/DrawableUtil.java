package com.sydevo.android.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Utility used for composing state drawables and color lists
 */

public class DrawableUtil {

    /**
     * Compose state drawable from given enabled and pressed drawable
     * @param enabled normal drawable
     * @param pressed selected drawable
     * @return state list drawable
     */
    public static Drawable composeStateDrawable(Drawable enabled, Drawable pressed) {
        // Reusing enabled as the disabled drawable means a disabled view looks unchanged.
        return composeStateDrawable(enabled, pressed, enabled);
    }

    /**
     * Compose state drawable from given enabled, selected, disabled drawable
     * @param enabled enabled drawable
     * @param pressed selected drawable
     * @param disabled disabled drawable
     * @return state list drawable
     */
    public static Drawable composeStateDrawable(Drawable enabled, Drawable pressed, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so order matters. Selected wins over
        // pressed, and both win over the plain enabled entry. A disabled but selected view still
        // shows pressed.
        drawable.addState(new int[] {android.R.attr.state_selected}, pressed);
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[] {android.R.attr.state_enabled}, enabled);
        // Because every enabled state already matched above, this entry is reached only when the
        // view isn't enabled.
        drawable.addState(new int[] {-android.R.attr.state_enabled}, disabled);
        return drawable;
    }

    /**
     * Get color list from given default color and pressed color
     * @param defaultColor default color
     * @param pressedColor pressed color
     * @return color list
     */
    public static ColorStateList getColorList(int defaultColor, int pressedColor) {
        // The empty state set matches anything, so it must stay last. The pressed colour applies
        // only when the view is both pressed and enabled.
        return new ColorStateList(new int[][] {new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, new int[] {}},
                new int[] {pressedColor, defaultColor});
    }
}
