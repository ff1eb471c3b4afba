/*
 * A non-cancelable two-button dialog that ProtocolGuideline uses as a settings prompt. Callers set
 * button texts, left-button visibility and click listeners through chained setters, then call
 * show. initView reads those fields once and applies them to the layout's views. A button that has
 * no listener simply dismisses the dialog.
 */
package com.obmenia.sdk.permission;

import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

public class MiUIGuidelineDialog extends BaseDialogFragment {
    private String leftBtnText = "已设置";
    private String rightBtnText = "前往设置";
    /**
     * Looked up in initView by resource name through RUtils.
     */
    private TextView leftButton, rightButton;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    /**
     * Passed straight to setVisibility; the default 0 equals View.VISIBLE.
     */
    private int leftBtnVisibility;

    public static MiUIGuidelineDialog getInstance() {
        return new MiUIGuidelineDialog();
    }

    /**
     * Setters take effect only if called before the view is created, because initView reads the
     * fields just once.
     */
    public MiUIGuidelineDialog setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }

    public MiUIGuidelineDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public MiUIGuidelineDialog setLeftBtnText(String leftBtnText) {
        this.leftBtnText = leftBtnText;
        return this;
    }

    public MiUIGuidelineDialog setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
        return this;
    }

    public MiUIGuidelineDialog setLeftBtnVisibility(int btnVisibility) {
        this.leftBtnVisibility = btnVisibility;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_miui_guideline";
    }

    @Override
    public void initView(View v) {
        // Back presses and outside taps cannot close the dialog, so one of the two buttons has to.
        setCancelable(false);
        leftButton = (TextView) v.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_left"));
        leftButton.setVisibility(leftBtnVisibility);
        leftButton.setText(leftBtnText);
        rightButton = (TextView) v.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_right"));
        rightButton.setText(rightBtnText);
        if (rightClickListener != null) {
            rightButton.setOnClickListener(rightClickListener);
        } else {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        if (leftClickListener != null) {
            leftButton.setOnClickListener(leftClickListener);
        } else {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when this instance is already visible and a fragment with the same tag is
        // attached, which avoids a second copy of the dialog.
        if (!(isVisible() && manager.findFragmentByTag(tag) != null)) {
            super.show(manager, tag);
        }
    }
}
