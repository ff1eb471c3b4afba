/*
 * A floating button shown over an activity as a single shared PopupWindow. attach builds the view
 * and shows it at a position read from manifest meta-data, then starts a 100 ms timer that about
 * three seconds later slides the button halfway past the screen edge. On touch, a press stops the
 * timer, and if the button has slid out it slides back and the press is consumed. A move drags the
 * window from its saved position. A lift restarts the timer and, after a move of 10 px or more,
 * snaps the window to the nearer side; otherwise the click opens the user center dialog. savedX,
 * savedY and atRightEdge carry the position between showing, dragging, snapping and the
 * animations.
 */
package com.obmenia.sdk.floatView;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.dialog.UserCenterDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.RUtils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class DraggableFloatWindow extends PopupWindow implements View.OnTouchListener {

    /**
     * Kept so that stopTimer can cancel the task as well as its Timer.
     */
    private TimerTask timerTask;

    {
        savedY = 0;
        savedX = 0;
    }
    /**
     * The one shared window, created on first use by getInstance and rebound to each activity by
     * attach.
     */
    private static DraggableFloatWindow instance;
    private Activity activity;

    private ImageButton floatButton;
    private View floatView;
    /*开始触摸的坐标（相对于屏幕左上角的坐标）*/
    private int touchStartX, touchStartY;
    /*上次停留位置*/
    private int savedY;
    private int savedX;
    //拖动时的当前位置
    private int posX, posY;
    private View anchorView;

    private Timer timer;
    /**
     * Set on tick 28 of the timer, just before the slide-out on tick 30. From then on a press
     * means bringing the button back, not starting a drag.
     */
    private boolean edgeReached = false;
    /**
     * Ticks since the last startTimer. Both startTimer and stopTimer reset it to 0.
     */
    private int tickCount;
    private boolean suppressClick;
    /**
     * 是否贴到右边缘
     */
    private boolean atRightEdge = false;

    public static DraggableFloatWindow getInstance() {
        if (instance == null) {
            instance = new DraggableFloatWindow();
        }
        return instance;
    }

    /**
     * 和Activity绑定
     * @param mActivity
     */
    public void attach(Activity mActivity) {
        // Already showing on this activity (every auth result attaches): keep the shown button,
        // since a rebuilt one would not reach the screen.
        if (isShowing() && activity == mActivity) return;
        // Switching activity replaces the views and restarts the timer. initViews shows the window
        // only when it is not already showing.
        activity = mActivity;
        initViews();
        startTimer();
    }

    /**
     * 初始化窗口和视图
     */
    private void initViews() {
        // The layout is inflated without a parent, because the PopupWindow holds it as its content
        // view.
        floatView = LayoutInflater.from(activity).inflate(RUtils.addRInfo("layout","buer_service_floatwindow"), null, false);

        floatButton = floatView.findViewById(RUtils.addRInfo("id","img_floatwindows"));
        floatButton.setBackgroundResource(RUtils.addRInfo("drawable", "buer_toolbar_normalbtn"));
        // The decor view's first child gives showAtLocation its window token. showAtLastPosition
        // does nothing while this is null.
        anchorView = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        // onTouch returns false for short taps so the click listener still runs. It returns true
        // to consume drags and the tap that brings the button back.
        floatButton.setOnTouchListener(this);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击打开用户中心
                if (!suppressClick) {
                    LogReporter2.getInstance().reportEvent("150");

                    UserCenterDialog userCenterDialog = new UserCenterDialog();
                    userCenterDialog.show(activity.getFragmentManager(), "userCenterDialog");
                }
            }
        });

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(floatView);
        setLayoutInScreen(true);

        // On API 28 and up, if the activity draws into the display cutout, clipping is turned off
        // so the popup can be placed at the same screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            int cutoutMode = attributes.layoutInDisplayCutoutMode;
            if (cutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    || cutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
                setClippingEnabled(false);
            }
        }

        showAtLastPosition();
    }

    /**
     * Writes PopupWindow's private mLayoutInScreen field by reflection on API 21 and up. If the
     * field is missing, the exception is only printed and the window keeps its default layout.
     */
    public void setLayoutInScreen(boolean isLayoutInScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(isLayoutInScreen);
                field.set(this, isLayoutInScreen);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets edgeReached and the tick count, and cancels any earlier Timer, so only one countdown
     * runs at a time.
     */
    private void startTimer() {
        this.edgeReached = false;
        this.tickCount = 0;
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the UI thread.
                tickCount++;
                if (DraggableFloatWindow.this.tickCount == 28) {
                    DraggableFloatWindow.this.edgeReached = true;
                }
                if (DraggableFloatWindow.this.tickCount >= 30) {
                    // The window update and animation are posted to the button's UI thread,
                    // because this task runs on the Timer thread.
                    DraggableFloatWindow.this.floatButton.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DraggableFloatWindow.this.atRightEdge) {
                                // Measuring with unspecified (0) specs fills in getMeasuredWidth
                                // for the update that follows.
                                DraggableFloatWindow.this.getContentView().measure(0, 0);
                                // Re-pins the window to the right edge at savedY, its own width left
                                // of the screen width, before the peek slides it outward.
                                DraggableFloatWindow.this.update(RUtils.getRealScreenWidth(DraggableFloatWindow.this.activity) - DraggableFloatWindow.this.getContentView().getMeasuredWidth(), DraggableFloatWindow.this.savedY, -1, -1);
                            }
                            DraggableFloatWindow.this.peekAnimation();
                        }
                    });
                    // Stops after the first slide-out, so each startTimer posts it at most once.
                    // The next countdown starts on attach or when a finger lifts.
                    DraggableFloatWindow.this.stopTimer();
                }
            }
        };
        // The first run is immediate, so tick 28 comes at about 2.7 s and tick 30 at about 2.9 s
        // after the start.
        this.timer.schedule(timerTask, 0, 100);
    }

    /**
     * 关闭悬浮更新计时器
     */
    private void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        this.tickCount = 0;
    }

    /**
     * 安全关闭悬浮
     */
    public void dismissSafely() {
        // Does nothing before the first attach. The dismiss is posted to the UI thread and any
        // exception from it is only printed, while the timer is stopped at once on the calling
        // thread, even when the window is not showing.
        if (activity != null) {
            if (isShowing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            stopTimer();
        }
    }

    /**
     * 按配置的位置显示悬浮
     */
    public void showAtLastPosition() {
        Log.i("showPop");
        if (this.anchorView != null) {
            if (!isShowing()) {
                // The meta-data value picks the position: "top" gives y 0, "bottom" the screen
                // height, and anything else half of it, e.g. 960 on a 1920 px screen. "right"
                // picks the right side; otherwise the left.
                String floatViewState = CommonUtils.getStringFromMateData(activity, "BUER_FLOATVIEWSTATE");
                if (floatViewState.contains("top")) {
                    savedY = 0;
                    posY = 0;
                } else if (floatViewState.contains("bottom")) {
                    savedY = RUtils.getScreenHeight(activity);
                    posY = savedY;
                } else {
                    savedY = RUtils.getScreenHeight(activity) / 2;
                    posY = savedY;
                }

                if (floatViewState.contains("right")) {
                    // savedX holds the full screen width, not the width minus the button. onTouch
                    // and snapToEdge subtract the content width whenever atRightEdge is set.
                    savedX = RUtils.getRealScreenWidth(activity);
                    atRightEdge = true;
                } else {
                    savedX = 0;
                    atRightEdge = false;
                }
                showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, savedX, savedY);
                // The window itself is still shown and only the button is hidden, so showButton
                // can reveal it later without showing the window again.
                if (!BaseInfo.isShowFloatView) {
                    floatButton.setVisibility(View.GONE);
                }
            }
        }
    }


    public void showButton() {
        if (floatButton != null) {
            floatButton.setVisibility(View.VISIBLE);
        }
    }


    public void hideButton() {
        if (floatButton != null) {
            floatButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showButton, with an added check that the button has a context.
     */
    public void showButtonIfAttached() {
        if (floatButton != null && floatButton.getContext() != null) {
            floatButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * INVISIBLE keeps the button's layout space, unlike hideButton's GONE.
     */
    public void makeButtonInvisible() {
        if (floatButton != null) {
            floatButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // The countdown stays stopped for the whole gesture until the finger lifts.
            case MotionEvent.ACTION_DOWN:
                stopTimer();
                touchStartX = (int) motionEvent.getRawX();
                touchStartY = (int) motionEvent.getRawY();
                if (this.edgeReached) {
                    this.suppressClick = false;
                    retractAnimation();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: savedX 0 with a press at raw x 50 and the finger now at 130 gives posX
                // 80. On the right edge with savedX 1080 and content 100 px wide, the same move
                // gives 1080 + 80 − 100 = 1060.
                posX = (int) motionEvent.getRawX() - touchStartX + savedX;

                if (atRightEdge) {
                    posX -= this.getContentView().getWidth();
                }

                posY = (int) motionEvent.getRawY() - touchStartY + savedY;

                //跟随手指移动悬浮窗
                update(posX, posY, -1, -1);
                break;
            case MotionEvent.ACTION_UP:
                // Only y is stored here. savedX is set by snapToEdge after a drag. With no move in
                // this gesture, posY still holds the previous drag's value or the one set by
                // showAtLastPosition.
                savedY = posY;
                startTimer();
                // A lift 10 px or more away on either axis counts as a drag. The window snaps to
                // an edge and the event is consumed, so no click fires.
                if (Math.abs(((int) motionEvent.getRawX() - this.touchStartX)) >= 10 || Math.abs(((int) motionEvent.getRawY()) - this.touchStartY) >= 10) {
                    snapToEdge();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Returns early when the views are not built yet, or the activity is finishing or (API 17 and
     * up) destroyed.
     */
    public void snapToEdge() {
        if (floatView == null) {
            return;
        }

        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        }

        int[] location = new int[2];
        getContentView().getLocationOnScreen(location);
        // Example: on a 1080 px wide screen, a window whose left is at 400 (below 540) goes to x
        // 0. One at 700 goes to 1080 minus its width and marks the right edge.
        if (location[0] < RUtils.getRealScreenWidth(activity) >> 1) {
            savedX = 0;
            update(savedX, savedY, -1, -1);
            atRightEdge = false;
        } else {
            getContentView().measure(0, 0);
            savedX = RUtils.getRealScreenWidth(activity);
            update(savedX - this.getContentView().getWidth(), savedY, -1, -1);
            atRightEdge = true;
        }
    }

    /**
     * Slides the button half its width outward over 1 s, left on the left edge and right on the
     * right, and fillAfter keeps it there. A 120 px button moves 60 px.
     */
    private void peekAnimation() {
        int offset;
        if (!atRightEdge) {
            offset = -floatButton.getWidth();
        } else {
            offset = floatButton.getWidth();
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(0, offset / 2f, 0, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(1000);
        animationSet.setRepeatCount(0);
        animationSet.setFillAfter(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        floatButton.startAnimation(animationSet);
    }

    /**
     * Reverses the slide-out in 250 ms, from half a width out back to 0. edgeReached is cleared by
     * the startTimer that runs when the finger lifts.
     */
    private void retractAnimation() {
        int offset;
        if (!atRightEdge) {
            offset = -floatButton.getWidth();
        } else {
            offset = floatButton.getWidth();
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(offset / 2f, 0, 0, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(250);
        animationSet.setRepeatCount(0);
        animationSet.setFillAfter(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        floatButton.startAnimation(animationSet);
    }
}
