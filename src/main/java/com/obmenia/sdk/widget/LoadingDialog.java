/*
 * Builds and shows one loading dialog in code, a spinner over a message on a rounded dark panel,
 * and keeps it in a static field so cancelDialogForLoading can close it. Both methods rerun
 * themselves on the main thread when called from elsewhere. Show always closes the previous dialog
 * first, so at most one is on screen.
 */
package com.obmenia.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The one progress dialog of the SDK ("loading..." while a request runs). A new call replaces the
 * dialog that is showing; cancelDialogForLoading closes it from anywhere.
 */
public class LoadingDialog {
    private static Dialog loadingDialog;

    public static Dialog showDialogForLoading(final Context context, final String msg, final boolean cancelable) {
        // From a worker thread the call is posted to the main looper and returns null, so the
        // caller never gets that dialog; the static field still does.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showDialogForLoading(context, msg, cancelable);
                }
            });
            return null;
        }
        // Closing the old dialog first keeps the static field pointing only at the newest one.
        cancelDialogForLoading();
        // A finishing activity can no longer host a new window, so nothing is shown.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Sizes are dp times density: at density 2, the 20 dp padding is 40 px and the 8 dp corner
        // is 16 px.
        int padding = (int) (20 * density);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB with alpha CC, which is black at about 80 percent opacity.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(8 * density);
        layout.setBackground(background);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        text.setPadding(0, (int) (10 * density), 0, 0);
        layout.addView(text);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // An empty GradientDrawable replaces the default framed window background so only the
            // rounded panel shows; zero dim leaves the screen behind unchanged.
            window.setBackgroundDrawable(new GradientDrawable());
            window.setDimAmount(0f);
        }
        dialog.setCancelable(cancelable);
        // Touches outside never close it, even when cancelable lets the back key do so.
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (Exception e) {
            // The window of the activity is gone; nothing to show on.
            return null;
        }
        // Stored only after a successful show, so a failed show leaves the field as cancel left
        // it, null.
        loadingDialog = dialog;
        return dialog;
    }

    public static void cancelDialogForLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cancelDialogForLoading();
                }
            });
            return;
        }
        Dialog dialog = loadingDialog;
        // The field is cleared before dismissing, so a dismiss that throws leaves no stale
        // reference.
        loadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // Its activity already went away with the window.
            }
        }
    }
}
