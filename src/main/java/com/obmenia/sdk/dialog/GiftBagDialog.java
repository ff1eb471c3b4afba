/*
 * Hosts two child fragments in one frame, a gift list and a number-case page. A radio group
 * switches between them by hiding one and showing the other, not by replacing them. onCreate
 * creates or recovers both children, and onCheckedChanged relies on those references. Opening the
 * view also clears a gift notification that PayQueryThread flagged.
 */
package com.obmenia.sdk.dialog;

import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmenia.connect.BuerSdkController;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.service.PayQueryThread;
import com.obmenia.sdk.utils.RUtils;

//礼包界面

public class GiftBagDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup rgSelectGift;
    private FrameLayout flGiftContent;
    private RadioButton rbSelectGift;
    private RadioButton rbSelectCaseNumber;

    private ImageView ivClose;
    private TextView tvTitle;

    private GiftBagFragment giftBagFragment;
    private NumberCaseFrgment numberCaseFragment;


    @Override
    public void initView(View view) {
        rgSelectGift = (RadioGroup) view.findViewById(RUtils.addRInfo("id", "buer_rg_select_gift"));
        rgSelectGift.setOnCheckedChangeListener(this);
        rbSelectGift = (RadioButton) view.findViewById(RUtils.addRInfo("id", "buer_rb_select_gift"));
        rbSelectCaseNumber = (RadioButton) view.findViewById(RUtils.addRInfo("id", "buer_rb_select_case_number"));

        // Checked after the listener is attached. If the button was not already checked, this
        // fires onCheckedChanged, which shows the gift list.
        rbSelectGift.setChecked(true);
        ivClose = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        ivClose.setOnClickListener(this);
        flGiftContent = (FrameLayout) view.findViewById(RUtils.addRInfo("id", "buer_fl_gift_content"));
        tvTitle = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        tvTitle.setText("礼包");
        BuerSdkController.isBuerChannel();
        onInflateFinishReport(view, "410");


        // 打开礼包界面时清除礼包通知
        if (PayQueryThread.giftNotified) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
            PayQueryThread.giftNotified = false;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragments(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v == ivClose) {
            dismiss();
        }
    }


    @Override
    public String getLayoutId() {
        return "buer_dialog_gift_bag";
    }

    //初始化Fragment；
    private void initFragments(Bundle savedInstanceState) {
        FragmentTransaction fragmentTransaction = null;
        // getChildFragmentManager exists only from API 17 (JELLY_BEAN_MR1), hence the version
        // guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
        }
        // On recreation the child manager already holds both fragments, so they are looked up by
        // the same tags used when adding them.
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                giftBagFragment = (GiftBagFragment) getChildFragmentManager().findFragmentByTag("giftBagFragment");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                numberCaseFragment = (NumberCaseFrgment) getChildFragmentManager().findFragmentByTag("numberCaseFrgment");
            }
        } else {

            giftBagFragment = new GiftBagFragment();
            numberCaseFragment = new NumberCaseFrgment();

            // Both fragments go into the same frame: the number-case page first, the gift list
            // second.
            fragmentTransaction.add(RUtils.addRInfo("id", "buer_fl_gift_content"),
                    numberCaseFragment,
                    "numberCaseFrgment");


            fragmentTransaction.add(RUtils.addRInfo("id", "buer_fl_gift_content"),
                    giftBagFragment,
                    "giftBagFragment");
        }
        // Runs on both the fresh and the restored path, so the dialog always starts with the
        // number-case page hidden.
        fragmentTransaction.hide(numberCaseFragment);
        // commitAllowingStateLoss commits even after state has been saved, at the cost of possibly
        // losing this transaction.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void clearState() {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each change opens a new transaction on the child manager.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (checkedId == rbSelectGift.getId()) {
            fragmentTransaction.hide(numberCaseFragment);
            fragmentTransaction.show(giftBagFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (checkedId == rbSelectCaseNumber.getId()) {
            // This report is sent only when switching to the number-case page.
            LogReporter2.getInstance().report("440");
            fragmentTransaction.show(numberCaseFragment);
            fragmentTransaction.hide(giftBagFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

    }
}
