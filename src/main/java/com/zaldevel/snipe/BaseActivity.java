/*
 * Builds a web-page window activity entirely in code. onCreate reads a WindowConfig and extras
 * from the launching intent and sets the orientation. It then assembles a vertical container
 * holding a gradient title bar (left chevron, centered title, right cross) above a frame that
 * stacks the BridgeWebView, a progress bar, an error panel and two hidden overlay buttons, binds
 * the clicks, and loads the configured URL by GET or POST. Subclasses supply the corner radius,
 * the configuration handling and the left and right click actions. One listener, shared by the web
 * view client and the chrome client, drives the progress bar, swaps the page and the error panel,
 * and records whether a page loaded.
 */
package com.zaldevel.snipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavan.android.common.HashMapParcelable;
import com.zaldevel.jsbridge.BridgeWebView;
import com.zaldevel.jsbridge.BridgeWebViewClient;
import com.zaldevel.jsbridge.DefaultHandler;
import com.zaldevel.jsbridge.ResponseCallback;
import com.zaldevel.jsbridge.WebViewListener;
import com.zaldevel.snipe.style.WindowConfig;
import com.zaldevel.snipe.style.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses must not need any view before onCreate has run createContentView, because every view
 * field starts null and is only filled there.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Static, so one list is shared by every instance and outlives any single activity. The
     * synchronized wrapper makes each add and remove atomic from any thread. Entries stay until
     * unregisterEventReceiver removes them.
     */
    private static List<EventReceiver> eventReceivers = Collections.synchronizedList(new ArrayList<EventReceiver>());
    private static final String logTag = "BaseActivity";

    /**
     * Assigned in onCreate before createContentView runs. Every create* builder reads colors,
     * sizes and URLs from it, so none of them may be called earlier.
     */
    protected WindowConfig config;
    protected HashMapParcelable extras;

    private ImageView leftButton = null;
    private ImageView rightButton = null;
    private ImageView optionalBackButton = null;
    private ImageView optionalCloseButton = null;
    private TextView titleView = null;
    protected BridgeWebView webView = null;
    private BridgeWebViewClient webViewClient;
    private ProgressChromeClient webChromeClient;
    private RelativeLayout errorLayout = null;
    private ProgressBar progressBar;
    private TextView retryButton = null;
    private String url = null;
    private String title = null;
    /**
     * Becomes true when a page finishes without an error. Later loads do not set it back to false.
     */
    private boolean pageLoaded = false;
    /**
     * Starts at 0 and changes only through setResultCode; getResultCode hands back the last stored
     * value.
     */
    private int resultCode = 0;
    private boolean initialized = false;
    private LinearLayout buttonBar;

    protected void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    protected abstract int getCornerRadius();

    protected abstract void applyConfiguration(Configuration newConfig);

    protected abstract void onLeftClick();

    protected abstract void onRightClick();

    /**
     * After onDestroy sets webView to null, this call does nothing, so the callback is never
     * invoked.
     */
    protected void callJsHandler(String name, String content, ResponseCallback callback) {
        if (null != webView) {
            webView.callHandler(name, content, callback);
        }
    }

    protected boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * Reads a JSON value leniently. A Boolean is returned as is, and the strings "true" and
     * "false" match in any case. Any other string, such as "yes", gives defaultVal. An Integer is
     * true when non-zero. Other numbers are truncated by intValue first, so 0.5 becomes 0 (false)
     * and 2.7 becomes 2 (true). A missing key, JSONObject.NULL, any other type, or any exception
     * (including a null jsonObject) gives defaultVal.
     */
    protected boolean optBooleanParam(JSONObject jsonObject, String name, boolean defaultVal) {
        try {
            if (jsonObject.has(name)) {
                Object obj = jsonObject.get(name);
                if (obj instanceof Boolean) {
                    return (Boolean) obj;
                }
                else if (obj instanceof String) {
                    String temp = (String) obj;
                    if ("true".equalsIgnoreCase(temp)) {
                        return true;
                    }
                    else if ("false".equalsIgnoreCase(temp)) {
                        return false;
                    }
                }
                else if (obj instanceof Integer) {
                    return (Integer) obj != 0;
                }
                else if (obj instanceof Number) {
                    return ((Number) obj).intValue() != 0;
                }
            }
        }
        catch (Exception ignored) {
        }
        return defaultVal;
    }

    protected int getResultCode() {
        return resultCode;
    }

    /**
     * Makes the root column: full width, height fitting its content, children centered, on a white
     * rectangle.
     */
    private LinearLayout createContainer(Context context) {
        LinearLayout container = new LinearLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setColor(Color.parseColor("#ffffffff"));

        // GradientDrawable takes an x and y radius for each corner, in the order top-left,
        // top-right, bottom-right, bottom-left. All eight values are equal here, so every corner
        // gets the same rounding. A radius of zero or less leaves square corners.
        int radius = getCornerRadius();
        if (radius > 0) {
            bgDrawable.setCornerRadii(
                new float[] { DensityUtils.dp(this, radius), DensityUtils.dp(this, radius),
                    DensityUtils.dp(this, radius), DensityUtils.dp(this, radius), DensityUtils.dp(this, radius),
                    DensityUtils.dp(this, radius), DensityUtils.dp(this, radius),
                    DensityUtils.dp(this, radius) });
        }

        // setBackground only exists from API 16, so older devices use the deprecated
        // setBackgroundDrawable, which has the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            container.setBackground(bgDrawable);
        }
        else {
            container.setBackgroundDrawable(bgDrawable);
        }
        return container;
    }

    /**
     * Event coordinates are relative to the window, so a point counts as outside only when it lies
     * beyond the decor view's bounds by more than the window touch slop. With a slop of 8 and a
     * width of 400: x = -5 is inside, while x = -9 and x = 409 are outside.
     */
    private boolean isTouchOutsideWindow(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();

        View decorView = activity.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
            || (y > (decorView.getHeight() + slop));
    }

    /**
     * Builds the title bar's back button: a 32dp square with a 2dp-stroke chevron drawn centered
     * and unscaled, in the back colors from config.
     */
    private ImageView createLeftButton(final Context context) {
        StateListDrawable drawable = new StateListDrawable();
        final int stroke = DensityUtils.dp(context, 2);
        final String normalColor = config.getBackStateNormalColor("#FFFFFFFF");
        final String pressedColor = config.getBackStatePressedColor("#FF007EA8");
        BackIconDrawable pressedDrawable = new BackIconDrawable(new BackIconDrawable.DrawCallback() {

            @Override
            public void drawContent(Canvas canvas, RectF rectF, Paint paint) {
                BackIconDrawable.drawChevron(canvas, rectF, paint, stroke, pressedColor);
            }
        });
        // A StateListDrawable picks the first state set that matches, in the order they were
        // added. The pressed entry must come before the empty catch-all set, or the empty set
        // would always win and the pressed color would never show.
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        BackIconDrawable normalDrawable = new BackIconDrawable(new BackIconDrawable.DrawCallback() {

            @Override
            public void drawContent(Canvas canvas, RectF rectF, Paint paint) {
                BackIconDrawable.drawChevron(canvas, rectF, paint, stroke, normalColor);
            }
        });
        drawable.addState(new int[0], normalDrawable);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            com.zaldevel.snipe.style.DensityUtils.dp(context, 32), com.zaldevel.snipe.style.DensityUtils.dp(context, 32));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageDrawable(drawable);
        imageView.setClickable(true);
        return imageView;
    }

    /**
     * Same construction as createLeftButton, but it draws a cross in the close colors.
     */
    private ImageView createRightButton(final Context context) {
        StateListDrawable drawable = new StateListDrawable();
        final int stroke = DensityUtils.dp(context, 2);
        final String normalColor = config.getCloseStateNormalColor("#FFFFFFFF");
        final String pressedColor = config.getCloseStatePressedColor("#FF007EA8");
        BackIconDrawable pressedDrawable = new BackIconDrawable(new BackIconDrawable.DrawCallback() {

            @Override
            public void drawContent(Canvas canvas, RectF rectF, Paint paint) {
                BackIconDrawable.drawCross(canvas, rectF, paint, stroke, pressedColor);
            }
        });
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        BackIconDrawable normalDrawable = new BackIconDrawable(new BackIconDrawable.DrawCallback() {

            @Override
            public void drawContent(Canvas canvas, RectF rectF, Paint paint) {
                BackIconDrawable.drawCross(canvas, rectF, paint, stroke, normalColor);
            }
        });
        drawable.addState(new int[0], normalDrawable);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            com.zaldevel.snipe.style.DensityUtils.dp(context, 32), com.zaldevel.snipe.style.DensityUtils.dp(context, 32));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageDrawable(drawable);
        imageView.setClickable(true);
        return imageView;
    }

    /**
     * The title starts empty and onCreate fills it from config. Its size is the configured value
     * (default 48) passed through DensityUtils.sp before setTextSize.
     */
    private TextView createTitleView(Context context) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(Color.parseColor(config.getTitleStateNormalColor("#FFFFFF")));
        textView.setTextSize(DensityUtils.sp(context, config.getTitleTextSize(48)));
        textView.setText("");
        return textView;
    }

    /**
     * A 1px-high view with zero width and weight 1. Two of these share the leftover bar width
     * equally, so the title sits midway between the two 32dp buttons.
     */
    private View createSpacer(Context context) {
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 1);
        layoutParams.weight = 1;
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Builds the 40dp-high title bar with a three-color linear gradient. The orientation and the
     * horizontal center (default 0.6) come from config.
     */
    private LinearLayout createButtonBar(Context context) {
        LinearLayout buttonBar = new LinearLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            com.zaldevel.snipe.style.DensityUtils.dp(context, 40));
        buttonBar.setLayoutParams(layoutParams);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);

        GradientDrawable gradientDrawable = new GradientDrawable(config.getBackgroundOrientation(0), new int[] {
            Color.parseColor(config.getStartColor("#FF00BFFF")), Color.parseColor(config.getCenterColor("#FF00BFFF")),
            Color.parseColor(config.getEndColor("#FF76DDFF")) });
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setGradientCenter(config.getCenterX(0.6f), 0);

        int radius = getCornerRadius();
        if (radius > 0) {
            // Only the first four radii, the two top corners, are rounded. The bottom corners stay
            // square so the bar meets the content below it flush.
            gradientDrawable.setCornerRadii(
                new float[] { DensityUtils.dp(this, radius), DensityUtils.dp(this, radius),
                    DensityUtils.dp(this, radius), DensityUtils.dp(this, radius), DensityUtils.dp(this, 0),
                    DensityUtils.dp(this, 0), DensityUtils.dp(this, 0), DensityUtils.dp(this, 0) });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buttonBar.setBackground(gradientDrawable);
        }
        else {
            buttonBar.setBackgroundDrawable(gradientDrawable);
        }
        return buttonBar;
    }

    /**
     * Builds the failure panel: a RelativeLayout filling the frame, with a centered column holding
     * the fixed tip text and the retry button. It also assigns the retryButton field, which
     * bindListeners later needs to be non-null.
     */
    private RelativeLayout createErrorView(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);

        LinearLayout contentLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        relativeLayout.addView(contentLayout);

        TextView errorTipsTextView = new TextView(context);
        LinearLayout.LayoutParams errorTipsTextViewLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorTipsTextViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        errorTipsTextView.setLayoutParams(errorTipsTextViewLayoutParams);
        errorTipsTextView.setGravity(Gravity.CENTER);
        errorTipsTextView.setTextSize(com.zaldevel.snipe.style.DensityUtils.sp(context, config.getTipsTextSize(54)));
        errorTipsTextView.setTextColor(Color.parseColor(config.getTipsStateNormalColor("#ff525252")));
        errorTipsTextView.setText("网络连接失败，请检查后重试");
        contentLayout.addView(errorTipsTextView);

        StateListDrawable textViewDrawable = new StateListDrawable();

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(config.getReloadBackgroundStateNormalColor("#ff43cb94")));
        gradientDrawable.setCornerRadii(new float[] { com.zaldevel.snipe.style.DensityUtils.dp(this, 5),
            com.zaldevel.snipe.style.DensityUtils.dp(this, 5), com.zaldevel.snipe.style.DensityUtils.dp(this, 5),
            com.zaldevel.snipe.style.DensityUtils.dp(this, 5), com.zaldevel.snipe.style.DensityUtils.dp(this, 5),
            com.zaldevel.snipe.style.DensityUtils.dp(this, 5), com.zaldevel.snipe.style.DensityUtils.dp(this, 5),
            com.zaldevel.snipe.style.DensityUtils.dp(this, 5) });
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(Color.parseColor(config.getReloadBackgroundStatePressedColor("#ff43cb94")));
        gradientDrawable2.setCornerRadii(new float[] { com.zaldevel.snipe.style.DensityUtils.dp(this, 5),
            com.zaldevel.snipe.style.DensityUtils.dp(this, 5), com.zaldevel.snipe.style.DensityUtils.dp(this, 5),
            com.zaldevel.snipe.style.DensityUtils.dp(this, 5), com.zaldevel.snipe.style.DensityUtils.dp(this, 5),
            com.zaldevel.snipe.style.DensityUtils.dp(this, 5), com.zaldevel.snipe.style.DensityUtils.dp(this, 5),
            com.zaldevel.snipe.style.DensityUtils.dp(this, 5) });

        // The pressed background is added first for the same first-match reason as in the buttons.
        // Both backgrounds have 5dp corners on all sides.
        textViewDrawable.addState(new int[] { android.R.attr.state_pressed }, gradientDrawable2);
        textViewDrawable.addState(new int[0], gradientDrawable);
        // 第一个状态（第一个数组）代表效果，第二个数组代表颜色。只有两个元素
        int normalTextColor = Color.parseColor(config.getReloadTextStateNormalColor("#ffffffff"));
        int[] emptyStateSet = new int[0];
        int pressedTextColor = Color.parseColor(config.getReloadTextStatePressedColor("#ff007ea8"));
        // The states and colors are parallel arrays read in order: a pressed view gets
        // pressedTextColor, and anything else falls through to the empty set and gets
        // normalTextColor.
        int[][] errorTipsTextViewStates = new int[][] { new int[] { android.R.attr.state_pressed }, emptyStateSet };
        int[] errorTipsTextViewColors = new int[] { pressedTextColor, normalTextColor };
        ColorStateList errorTipsTextViewColorsList = new ColorStateList(errorTipsTextViewStates, errorTipsTextViewColors);

        StateListDrawable textIconDrawable = new StateListDrawable();

        final int stroke = DensityUtils.dp(context, 3);
        final String pressedColor = config.getReloadDrawableStatePressedColor("#FF007EA8");
        final String normalColor = config.getReloadDrawableStateNormalColor("#FFFFFFFF");
        BackIconDrawable drawable = new BackIconDrawable(new BackIconDrawable.DrawCallback() {

            @Override
            public void drawContent(Canvas canvas, RectF rectF, Paint paint) {
                BackIconDrawable.drawBackArrow(canvas, rectF, paint, stroke, pressedColor);
            }
        });
        textIconDrawable.addState(new int[] { android.R.attr.state_pressed }, drawable);
        BackIconDrawable normalDrawable = new BackIconDrawable(new BackIconDrawable.DrawCallback() {

            @Override
            public void drawContent(Canvas canvas, RectF rectF, Paint paint) {
                BackIconDrawable.drawBackArrow(canvas, rectF, paint, stroke, normalColor);
            }
        });
        textIconDrawable.addState(new int[0], normalDrawable);

        retryButton = new TextView(context);
        LinearLayout.LayoutParams retryButtonLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, com.zaldevel.snipe.style.DensityUtils.dp(context, 32));
        retryButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        retryButtonLayoutParams.topMargin = com.zaldevel.snipe.style.DensityUtils.dp(context, 30);
        retryButton.setLayoutParams(retryButtonLayoutParams);
        retryButton.setPadding(com.zaldevel.snipe.style.DensityUtils.dp(context, 16), 0,
            com.zaldevel.snipe.style.DensityUtils.dp(context, 16), 0);
        retryButton.setCompoundDrawablePadding(com.zaldevel.snipe.style.DensityUtils.dp(context, 8));
        // setCompoundDrawables draws using the drawable's current bounds, so the arrow must be
        // given its 18dp square here or it would not appear at a usable size.
        textIconDrawable.setBounds(0, 0, com.zaldevel.snipe.style.DensityUtils.dp(context, 18),
            com.zaldevel.snipe.style.DensityUtils.dp(context, 18));
        retryButton.setCompoundDrawables(textIconDrawable, null, null, null);

        retryButton.setGravity(Gravity.CENTER);
        retryButton.setTextColor(errorTipsTextViewColorsList);
        retryButton.setSingleLine(true);
        retryButton.setTextSize(com.zaldevel.snipe.style.DensityUtils.sp(context, 48));
        retryButton.setText("点击重试");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            retryButton.setBackground(textViewDrawable);
        }
        else {
            retryButton.setBackgroundDrawable(textViewDrawable);
        }
        retryButton.setClickable(true);
        contentLayout.addView(retryButton);
        return relativeLayout;
    }

    /**
     * Builds the area below the title bar, at least 210dp tall. Child order sets drawing order:
     * the progress bar, the error panel and the two overlay buttons are added first, and the web
     * view is then inserted at index 0 so it draws beneath all of them. This method also assigns
     * the progressBar, errorLayout, optionalBackButton, optionalCloseButton and webView fields.
     */
    private FrameLayout createContentLayout(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setMinimumHeight(com.zaldevel.snipe.style.DensityUtils.dp(context, 210));
        frameLayout.setLayoutParams(layoutParams);

        progressBar = createProgressBar(context);
        frameLayout.addView(progressBar);

        errorLayout = createErrorView(context);
        errorLayout.setVisibility(View.GONE);
        frameLayout.addView(errorLayout);

        StateListDrawable leftDrawable = new StateListDrawable();
        final int stroke = DensityUtils.dp(context, 2);
        final String normalColor = config.getOptionalBackStateNormalColor("#FFFF0000");
        final String pressedColor = config.getOptionalBackStatePressedColor("#FF007EA8");

        BackIconDrawable pressedDrawable = new BackIconDrawable(new BackIconDrawable.DrawCallback() {

            @Override
            public void drawContent(Canvas canvas, RectF rectF, Paint paint) {
                BackIconDrawable.drawChevron(canvas, rectF, paint, stroke, pressedColor);
            }
        });
        leftDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        BackIconDrawable normalDrawable = new BackIconDrawable(new BackIconDrawable.DrawCallback() {

            @Override
            public void drawContent(Canvas canvas, RectF rectF, Paint paint) {
                BackIconDrawable.drawChevron(canvas, rectF, paint, stroke, normalColor);
            }
        });
        leftDrawable.addState(new int[0], normalDrawable);
        optionalBackButton = new ImageView(context);
        FrameLayout.LayoutParams imgLeftLayoutParams = new FrameLayout.LayoutParams(
            com.zaldevel.snipe.style.DensityUtils.dp(context, 32), com.zaldevel.snipe.style.DensityUtils.dp(context, 32));
        imgLeftLayoutParams.gravity = Gravity.LEFT;
        imgLeftLayoutParams.topMargin = config.getOptionalBackTopMargin(0);
        optionalBackButton.setLayoutParams(imgLeftLayoutParams);
        optionalBackButton.setScaleType(ImageView.ScaleType.CENTER);
        optionalBackButton.setImageDrawable(leftDrawable);
        // INVISIBLE keeps the button's space in the layout while hiding it. The button is
        // clickable, and bindListeners routes it to onLeftClick just like the title-bar back
        // button.
        optionalBackButton.setVisibility(View.INVISIBLE);
        optionalBackButton.setClickable(true);
        frameLayout.addView(optionalBackButton);

        StateListDrawable rightDrawable = new StateListDrawable();
        final int stroke2 = DensityUtils.dp(context, 2);
        // Unlike the other color lookups, these two close colors are read without a fallback
        // argument.
        final String normalColor2 = config.getOptionalCloseStateNormalColor();
        final String pressedColor2 = config.getOptionalCloseStatePressedColor();
        BackIconDrawable pressedDrawable2 = new BackIconDrawable(new BackIconDrawable.DrawCallback() {

            @Override
            public void drawContent(Canvas canvas, RectF rectF, Paint paint) {
                BackIconDrawable.drawCross(canvas, rectF, paint, stroke2, pressedColor2);
            }
        });
        rightDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable2);
        BackIconDrawable normalDrawable2 = new BackIconDrawable(new BackIconDrawable.DrawCallback() {

            @Override
            public void drawContent(Canvas canvas, RectF rectF, Paint paint) {
                BackIconDrawable.drawCross(canvas, rectF, paint, stroke2, normalColor2);
            }
        });
        rightDrawable.addState(new int[0], normalDrawable2);
        optionalCloseButton = new ImageView(context);
        FrameLayout.LayoutParams imgRightLayoutParams = new FrameLayout.LayoutParams(
            com.zaldevel.snipe.style.DensityUtils.dp(context, 32), com.zaldevel.snipe.style.DensityUtils.dp(context, 32));
        imgRightLayoutParams.gravity = Gravity.RIGHT;
        imgRightLayoutParams.topMargin = config.getOptionalCloseTopMargin(0);
        optionalCloseButton.setLayoutParams(imgRightLayoutParams);
        optionalCloseButton.setScaleType(ImageView.ScaleType.CENTER);
        optionalCloseButton.setImageDrawable(rightDrawable);
        optionalCloseButton.setVisibility(View.INVISIBLE);
        optionalCloseButton.setClickable(true);
        frameLayout.addView(optionalCloseButton);

        createWebView(context);
        FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 places the web view at the bottom of the frame's stack, so the overlays drawn
        // above it stay visible.
        frameLayout.addView(webView, 0, webViewLayoutParams);
        return frameLayout;
    }

    /**
     * The stroke height comes from config and defaults to 4dp. A max of 100 matches the 0–100
     * progress scale that onProgressChanged forwards.
     */
    private ProgressBar createProgressBar(Context context) {
        String progressBarColor = config.getProgressBarColor("#FFB0F1FF");
        int progressStroke = config.getProgressBarHeight(DensityUtils.dp(context, 4));
        ProgressBar progressBar = ProgressFactory.create(context, Color.parseColor(progressBarColor), Color.WHITE,
            progressStroke);
        progressBar.setMinimumHeight(DensityUtils.dp(context, 1));
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        return progressBar;
    }

    /**
     * Creates the web view only if none exists, and reapplies every setting and client on each
     * call. Both clients get bridgeListener, which is a field initializer and so is already set
     * before onCreate runs. A corner radius of zero leaves the view's radius unset.
     */
    private BridgeWebView createWebView(Context context) {
        if (webView == null) {
            webView = new BridgeWebView(context);
            webView.setOwnerActivity(this);
        }
        int bgRadius = getCornerRadius();
        if (bgRadius > 0) {
            webView.setRadius(DensityUtils.dp(context, bgRadius));
        }
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        // Only a cache mode equal to 0xFF switches to LOAD_NO_CACHE. Any other value keeps the
        // WebView's default cache mode.
        if (config.getCacheMode() == 0xFF) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        webViewClient = new BridgeWebViewClient(webView);
        webViewClient.setListener(bridgeListener);
        webChromeClient = new ProgressChromeClient();
        webChromeClient.setListener(bridgeListener);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Returning true marks the long press as handled, so the WebView's own long-press
        // behavior, such as text selection, does not start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // long presses are consumed
                return true;
            }
        });
        // The back key is checked on ACTION_DOWN only, so each press steps back in history once.
        // With no history the listener returns false and the key goes on to normal activity
        // handling. This listener runs only while the web view has focus.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)
                    && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        return webView;
    }

    /**
     * Prefers reloading whatever the web view currently holds, trying getUrl first and then
     * getOriginalUrl. When both are empty it falls back to the URL stored in onCreate, which is
     * always fetched with a GET.
     */
    private void retryLoad() {
        if (null != webView) {
            String originalUrl = webView.getUrl();
            if (TextUtils.isEmpty(originalUrl)) {
                originalUrl = webView.getOriginalUrl();
            }
            if (TextUtils.isEmpty(originalUrl)) {
                // 无法找到原有url，只能进行此预案
                webView.loadUrl(url);
            }
            else {
                webView.reload();
            }
        }
    }

    private void loadDefaultUrl() {
        webView.loadUrl(config.getUrl());
    }

    /**
     * The request body is the config's post data string, encoded with the platform default charset
     * by getBytes.
     */
    private void loadPostUrl() {
        String url = config.getUrl();
        String content = config.getPostData();
        webView.postUrl(url, content.getBytes());
    }

    /**
     * Must run after createContentView, because it dereferences the retry button, both pairs of
     * navigation buttons and the web view. Both back-style buttons share onLeftClick and both
     * close-style buttons share onRightClick, so subclasses handle each action in one place.
     */
    protected void bindListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        optionalBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        optionalCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        webView.setDefaultHandler(new DefaultHandler());
    }

    /**
     * This single instance serves both the WebViewClient and the chrome client. errorOccurred
     * tracks only the load that is currently in progress.
     */
    private WebViewListener bridgeListener = new WebViewListener() {

        private boolean errorOccurred = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                String cleanURL = url.toLowerCase();
                if (!cleanURL.startsWith("http://") && !cleanURL.startsWith("https://")
                    && !cleanURL.startsWith("helix://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        BaseActivity.this.startActivity(intent);
                    }
                    catch (Exception ex) {
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clearing the flag and hiding the panel at each start lets a retry remove the effects
            // of an earlier failure.
            errorOccurred = false;
            errorLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Callbacks can still arrive after onDestroy has nulled the web view.
            if (webView == null) {
                return;
            }
            if (!errorOccurred) {
                webView.setVisibility(View.VISIBLE);
                pageLoaded = true;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The progress bar stays hidden when it is disabled in config. Progress of 95 or more
            // hides it. A lower value shows it if needed and updates it, so 40 shows the bar at 40
            // and a following 96 hides it.
            if (null == progressBar || !config.isProgressBarEnabled()) {
                return;
            }
            if (progress >= 95) {
                progressBar.setVisibility(View.GONE);
            }
            else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(logTag, "# II: onReceivedError: " + description + "(" + errorCode + ") url: " + failingUrl);
            // Unsupported-scheme errors are logged only; they keep the page visible and do not
            // show the error panel.
            if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME)
            {
                return;
            }

            // Setting the flag stops a later onPageFinished for this load from marking the page
            // loaded or revealing the web view. INVISIBLE keeps the web view's layout space while
            // the error panel covers the frame.
            errorOccurred = true;
            webView.setVisibility(View.INVISIBLE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The method name is compared ignoring case. "POST" uses the post data, and "GET" or an empty
     * or null value uses a plain load. Any other value loads nothing.
     */
    protected void loadInitialPage() {
        // 加载url
        String type = config.getRequestMethod();
        if ("POST".equalsIgnoreCase(type)) {
            loadPostUrl();
        }
        else if ("GET".equalsIgnoreCase(type) || TextUtils.isEmpty(type)) {
            loadDefaultUrl();
        }
    }

    /**
     * Null is ignored. The same receiver can be added more than once.
     */
    public static void registerEventReceiver(EventReceiver eventReceiver) {
        if (null != eventReceiver) {
            eventReceivers.add(eventReceiver);
        }
    }

    /**
     * remove drops only the first equal entry. detach is called even when the receiver was never
     * registered.
     */
    public static void unregisterEventReceiver(EventReceiver eventReceiver) {
        if (null != eventReceiver) {
            eventReceivers.remove(eventReceiver);
            eventReceiver.detach();
        }
    }

    /**
     * Packs config and extras under the same two keys that onCreate reads back. A null context
     * does nothing, and any failure to start is printed and swallowed. When context is not an
     * Activity, Android requires FLAG_ACTIVITY_NEW_TASK among the flags.
     */
    public static void startActivity(Class<?> clazz, int flags, Context context, HashMapParcelable config,
        HashMapParcelable extras) {
        if (null != context) {
            try {
                Intent intent = new Intent();
                intent.putExtra("intent_key_config", config);
                intent.putExtra("intent_key_extras", extras);
                intent.addFlags(flags);
                intent.setClass(context, clazz);
                context.startActivity(intent);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Nothing is done with the result beyond logging it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(logTag, "# II: onActivityResult: requestCode: " + requestCode + " resultCode: " + data);
    }

    /**
     * The order matters here. config is read before the orientation request and before any view is
     * built, and the initial visibility states are set before setContentView. applyConfiguration
     * sees the starting Configuration before the listeners are bound, and the page loads last so
     * both clients and every view are in place when the first callbacks arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String tempTitle = "";
        Intent bootIntent = getIntent();
        if (null != bootIntent) {
            // WindowConfig wraps the parcelable extra. extras stays null when the intent does not
            // carry it.
            config = new WindowConfig(bootIntent.getParcelableExtra("intent_key_config"));
            extras = bootIntent.getParcelableExtra("intent_key_extras");
            url = config.getUrl();
            tempTitle = config.getTitle();
        }
        else {
            this.url = "";
        }
        this.title = tempTitle;
        int windowOrientation = config.getWindowOrientation();
        setRequestedOrientation(windowOrientation);
        super.onCreate(savedInstanceState);
        // setFinishOnTouchOutside exists from API 11; on older versions onTouchEvent handles
        // outside touches instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
        View contentView = createContentView();
        if (config.isTitleBarVisible()) {
            buttonBar.setVisibility(View.VISIBLE);
        }
        else {
            buttonBar.setVisibility(View.GONE);
        }
        // The overlay buttons start hidden. The progress bar starts hidden at 0 and first appears
        // when onProgressChanged reports a value below 95.
        optionalBackButton.setVisibility(View.INVISIBLE);
        optionalCloseButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        setContentView(contentView);
        Configuration initConfiguration = getResources().getConfiguration();
        applyConfiguration(initConfiguration);
        bindListeners();
        if (null != titleView) {
            titleView.setText(title);
        }
        loadInitialPage();
    }

    /**
     * Creates the views in dependency order, then fills the bar left to right: back button,
     * spacer, title, spacer, close button. The container stacks the bar over the content frame. An
     * override must still assign every view field that bindListeners and onCreate use.
     */
    protected View createContentView() {
        LinearLayout container = createContainer(this);

        buttonBar = createButtonBar(this);

        // 左
        leftButton = createLeftButton(this);

        // 右
        rightButton = createRightButton(this);

        // 标题
        titleView = createTitleView(this);

        View spacer1 = createSpacer(this);
        View spacer2 = createSpacer(this);

        FrameLayout contentLayout = createContentLayout(this);

        buttonBar.addView(leftButton);
        buttonBar.addView(spacer1);
        buttonBar.addView(titleView);
        buttonBar.addView(spacer2);
        buttonBar.addView(rightButton);

        container.addView(buttonBar);
        container.addView(contentLayout);

        return container;
    }

    /**
     * Tears down in this order: stop loading, swap in blank content, clear history, detach from
     * the parent, remove child views, then destroy. Nulling the field afterwards lets later
     * listener callbacks and callJsHandler see that the web view is gone. super.onDestroy runs
     * last.
     */
    @Override
    protected void onDestroy() {
        if (null != webView) {
            webView.stopLoading();
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ViewParent parent = webView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Below API 11, where setFinishOnTouchOutside is not available, a down event outside the
     * window plus slop is consumed here instead of reaching Activity's default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && isTouchOutsideWindow(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
