/*
 * A login frame whose container alternates between an account login view and a quick register
 * view, each built with this dialog as a constructor argument. showAccountLogin and showRegister
 * are public and each clears the container before adding its view. initView registers with
 * EventBus, finds the image buttons and picks the first screen from the saved logins. The
 * verification-code button opens LoginMobileBaseDialog and closes this one, and the two social
 * buttons only log. A LoginEvent with code 1 dismisses.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.login.LoginByAccountView_tencent;
import com.obmenia.sdk.login.RegisterQuickView_tencent;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

/**
 * @ClassName: LoginDialog_tencent
 * @Description: 登录界面（注册）界面
 * <p/>
 * 账号登录和快速注册使用这个界面，然后更换其中的容器界面。
 */

public class LoginDialog_tencent extends BaseDialogFragment implements View.OnClickListener {

    private LoginMobileBaseDialog mobileDialog;
    private LinearLayout loginControlLayout;
    private ImageView onekeyEnterView;
    private ImageView verificationCodeView;
    private ImageView qqLoginView;
    private ImageView wxLoginView;
    private ImageView registerView;
    private TextView versionText;

    public LoginDialog_tencent() {

    }

    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(false);
    }

    public void onClick(View v) {
        if (v == onekeyEnterView) {
            showAccountLogin();
        } else if (v == verificationCodeView) {
            // The new dialog is shown under the tag "2" before this one leaves;
            // dismissAllowingStateLoss lets the close go through even after the host's state has
            // been saved.
            mobileDialog = new LoginMobileBaseDialog();
            mobileDialog.show(getFragmentManager(), "2");
            dismissAllowingStateLoss();
        } else if (v == registerView) {
            showRegister();
        } else if (v == qqLoginView) {
            Log.i("qq login");
        } else if (v == wxLoginView) {
            Log.i("wx login");
        }
    }

    public void showAccountLogin() {
        loginControlLayout.removeAllViews();
        LoginByAccountView_tencent loginByAccountView = new LoginByAccountView_tencent(mContext, this);
        loginControlLayout.addView(loginByAccountView, createLayoutParams());

    }

    private void autoSelectLogin() {
        Log.i("login showview oncreat");
        // Any saved login leads to account login; none, or a null list, leads to registration.
        if (AccountStore.getLoginInfoList(mContext) != null && AccountStore.getLoginInfoList(mContext).size() > 0) {
            showAccountLogin();
        } else {
            showRegister();
        }
    }

    public void showRegister() {
        loginControlLayout.removeAllViews();
        RegisterQuickView_tencent registerQuickView = new RegisterQuickView_tencent(mContext, this);
        loginControlLayout.addView(registerQuickView, createLayoutParams());
    }

    private LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Unregisters here and again in onDestroy, since the dialog can be closed by dismiss or torn
     * down without it.
     */
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getLayoutId() {
        return "buer_login_child_tencent";
    }

    public void onEventMainThread(LoginEvent event) {
        if (event.getCode() == 1) {
            dismiss();
        }
    }

    @Override
    public void initView(View view) {
        EventBus.getDefault().register(this);
        versionText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_version_code"));
        versionText.setText("v1.0.6");
        loginControlLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_linearlayout_logincontrol"));
        onekeyEnterView = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_img_onekeyenter"));
        verificationCodeView = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_img_verificationcode"));
        qqLoginView = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_img_qqlogin"));
        wxLoginView = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_img_wxlogin"));

        onekeyEnterView.setOnClickListener(this);
        verificationCodeView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        wxLoginView.setOnClickListener(this);
        autoSelectLogin();
    }

    /**
     * Converts dp to px as dp times density plus 0.5, then truncates, which rounds positive
     * values: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public int dpToPx(float dPValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dPValue * scale + 0.5f);

    }

}
