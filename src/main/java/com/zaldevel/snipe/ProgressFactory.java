/*
 * Builds the bar in code and gives it FrameLayout layout params, so its height and top placement
 * take effect only inside a FrameLayout parent.
 */
package com.zaldevel.snipe;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Thin horizontal progress bar along the top of the page.
 */
public class ProgressFactory {

    public static ProgressBar create(Context context, int progressColor, int bgColor, int heightPx) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Clipping the colour horizontally from the left makes the filled part grow left to right
        // with the bar's level; for example, progress 30 of 100 fills the left 30 percent.
        Drawable progress = new ClipDrawable(new ColorDrawable(progressColor), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[] { new ColorDrawable(bgColor), progress });
        // These ids tell ProgressBar which layer is the track and which one to clip; without them
        // the progress layer would not follow the value.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layers);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            heightPx, Gravity.TOP);
        progressBar.setLayoutParams(layoutParams);
        return progressBar;
    }
}
