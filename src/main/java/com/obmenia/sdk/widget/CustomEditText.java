/*
 * An EditText that puts a clear icon in its end compound-drawable slot while it is focused and not
 * empty, and brings back its original end drawable otherwise. Focus changes and text changes both
 * call updateClearIcon. A touch lifted over the icon area empties the text and calls the
 * OnDelListener.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Input field with a clear icon at its end, shown while it has focus and text. Tapping the icon
 * empties the field and tells the OnDelListener.
 */
public class CustomEditText extends EditText implements TextWatcher {
    private Drawable clearDrawable;
    private Drawable endDrawable;
    private OnDelListener mDelListener;

    public interface OnDelListener {
        void onDel();
    }

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon scales with the font: 40 px text gives a 48 px square.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        // The end drawable set in the layout is kept so it can return when the clear icon hides.
        endDrawable = getCompoundDrawables()[2];
        addTextChangedListener(this);
        updateClearIcon();
    }

    public void setmDelListener(OnDelListener listener) {
        this.mDelListener = listener;
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Slot 2 is the right-hand drawable; the other slots are passed back unchanged.
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : endDrawable, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Comparing with clearDrawable by identity makes taps count only while the clear icon is
        // showing.
        if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null && getCompoundDrawables()[2] == clearDrawable) {
            // Example: a width of 600, right padding of 20 and a 48 px icon give 532, so any lift
            // at x 532 or more clears the field.
            int iconStart = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= iconStart) {
                setText("");
                if (mDelListener != null) {
                    mDelListener.onDel();
                }
                // Returning true consumes the lift, so the view does not also treat it as a normal
                // tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This signature also overrides TextView's own onTextChanged, which the super constructor
        // can call before init sets clearDrawable; the null test skips those early calls.
        if (clearDrawable != null) {
            updateClearIcon();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
