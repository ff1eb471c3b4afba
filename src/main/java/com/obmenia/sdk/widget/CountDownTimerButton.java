/*
 * A button that, once startTimer is called, stays disabled for 60 seconds while its text counts
 * down the seconds. It then returns to its saved text and enabled state; detaching from the window
 * stops it early.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * "Get code" button: startTimer disables it for 60 s and shows the seconds left, then gives back
 * its own text.
 */
public class CountDownTimerButton extends Button {
    private static final long TOTAL_MS = 60 * 1000L;
    private CountDownTimer timer;
    private CharSequence normalText;

    public CountDownTimerButton(Context context) {
        super(context);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startTimer() {
        // A running countdown is left as it is, so repeated taps do not restart it.
        if (timer != null) {
            return;
        }
        // Saved so that stopTimer can put back whatever text the button had.
        normalText = getText();
        setEnabled(false);
        setText(TOTAL_MS / 1000 + "s");
        timer = new CountDownTimer(TOTAL_MS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 58,500 ms left shows 59s rather than 58s.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                stopTimer();
            }
        };
        timer.start();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(normalText);
            setEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the timer before detaching so that no tick sets text on a view that is gone.
        stopTimer();
        super.onDetachedFromWindow();
    }
}
