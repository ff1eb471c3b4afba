/*
 * Login dialog whose layout holds a container for LoginByPhoneNunView_tencent. The view is given
 * this dialog as well as the context.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.LinearLayout;

import com.obmenia.sdk.login.LoginByPhoneNunView_tencent;
import com.obmenia.sdk.utils.RUtils;

/**
 * 腾讯版手机验证码登录的弹窗，装着 LoginByPhoneNunView_tencent。
 */
public class LoginMobileBaseDialog extends BaseDialogFragment {

    public LoginMobileBaseDialog() {

    }

    /**
     * Set in onStart, once the dialog exists, so taps outside the window do not close it.
     */
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public String getLayoutId() {
        return "buer_login_mobile_base";
    }

    @Override
    public void initView(View view) {
        LinearLayout container = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_linearlayout_logincontrol"));
        // A new view is added on each initView, at full width and its own height.
        container.addView(new LoginByPhoneNunView_tencent(mContext, this),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
