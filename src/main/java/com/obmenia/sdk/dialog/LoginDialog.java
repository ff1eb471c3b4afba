/*
 * One dialog frame whose inner container is swapped between account login, phone login and quick
 * registration views. initView registers with EventBus, makes Back report a cancelled login and
 * dismiss, finds the views, and lets autoSelectLogin pick the first screen. The two text links act
 * on their current label, and each show method rewrites the title and both labels, so the labels
 * hold the screen state that onClick reads. A LoginEvent dismisses the dialog or falls back to
 * phone login, and onDestroyView clears the container and unregisters.
 */
package com.obmenia.sdk.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.login.LoginByAccountView;
import com.obmenia.sdk.login.LoginByPhoneNunView;
import com.obmenia.sdk.login.RegisterQuickView;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * @ClassName: LoginDialog
 * @Description: 登录界面（注册）界面
 * <p/>
 * 登录 手机号 注册 统一使用这个界面，然后更换其中的容器界面。
 */

public class LoginDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView phoneLoginView;
    private TextView titleText;
    private LinearLayout loginControlLayout;
    private TextView registerView;
    private TextView versionText;

    public LoginDialog() {

    }

    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * The container is emptied before the label is checked, so a label matching no branch leaves
     * it empty.
     */
    public void onClick(View v) {
        loginControlLayout.removeAllViews();
        if (v == phoneLoginView) {
            if (phoneLoginView.getText().equals("手机登录")) {
                showPhoneLogin();

            } else if (phoneLoginView.getText().equals("账号注册")) {
                showRegister();
            }
        } else if (v == registerView) {
            // Two labels lead to account login: the register screen sets 账号登录 and the phone screen
            // sets 已有账号.
            if (registerView.getText().equals("账号登录")) {
                LogReporter2.getInstance().report("100");
                showAccountLogin();
            } else if (registerView.getText().equals("已有账号")) {
                LogReporter2.getInstance().report("100");
                showAccountLogin();
            } else if (registerView.getText().equals("账号注册")) {
                showRegister();
            }
        }
    }

    private void showAccountLogin() {
        if (titleText != null) titleText.setText("账号登录");
        if (phoneLoginView != null) phoneLoginView.setText("手机登录");
        if (registerView != null) registerView.setText("账号注册");
        LoginByAccountView loginByAccountView = new LoginByAccountView(mContext);
        this.onInflateFinishReport(loginByAccountView, "30");
        loginControlLayout.addView(loginByAccountView, createLayoutParams());
    }

    private void autoSelectLogin() {
        // Account login is chosen when any saved login exists or the BUER_IS_YYB_GUIDE meta-data
        // flag is true, and otherwise when Constants.BUER_ISUPDATA_ACCOUNT is set. For example, no
        // saved logins with both flags false leads to phone login.
        boolean isYYBFlag = CommonUtils.getBooleanFromMateData(mContext, "BUER_IS_YYB_GUIDE");
        List<LoginInfo> localUsers = AccountStore.getLoginInfoList(mContext);
        if ((localUsers != null && localUsers.size() > 0) || isYYBFlag) {
            showAccountLogin();
        } else if (Constants.BUER_ISUPDATA_ACCOUNT) {
            showAccountLogin();
        } else {
            showPhoneLogin();
        }
    }


    private void showPhoneLogin() {
        if (titleText != null) titleText.setText("手机登录");
        if (phoneLoginView != null) phoneLoginView.setText("账号注册");
        if (registerView != null) registerView.setText("已有账号");
        LoginByPhoneNunView loginByPhoneNunView = new LoginByPhoneNunView(mContext);
        LogReporter2.getInstance().report("70");
        loginControlLayout.addView(loginByPhoneNunView, createLayoutParams());
    }


    private void showRegister() {
        if (titleText != null) titleText.setText("账号注册");
        if (registerView != null) registerView.setText("账号登录");
        if (phoneLoginView != null) phoneLoginView.setText("手机登录");
        RegisterQuickView registerQuickView = new RegisterQuickView(mContext);
        this.onInflateFinishReport(registerQuickView, "20");
        loginControlLayout.addView(registerQuickView, createLayoutParams());
    }

    /**
     * A new params object is made for each child, filling the width and wrapping the height.
     */
    private LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Every dismissal reports after the dialog closes, including the Back key and LoginEvent
     * paths.
     */
    public void dismiss() {
        super.dismiss();
        LogReporter2.getInstance().report("40");
    }

    @Override
    public String getLayoutId() {
        return "buer_login_child";
    }

    /**
     * Code 1 dismisses. Code 2 puts in a new phone login view directly, without a show method, so
     * the title and link labels keep whatever they held.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.getCode() == 1) {
            dismiss();
        } else if (event.getCode() == 2) {
            ToastUtils.toastShow(mContext, "请确认SIM卡能正常使用并且短信权限已经打开");
            loginControlLayout.removeAllViews();
            loginControlLayout.addView(new LoginByPhoneNunView(mContext), createLayoutParams());
        }
    }

    @Override
    public void initView(View view) {
        // The guard keeps a repeated initView on the same instance from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Back reports result 6 with an empty SDKUser and dismisses, and returning true consumes
        // the key so the default cancel does not also run; other keys fall through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("onkeydown");
                    BeSdk.getInstance().onAuthResult(6, "login cancel", new SDKUser(), true);
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        loginControlLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_linearlayout_logincontrol"));
        phoneLoginView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_phonelogin"));
        titleText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        registerView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_registeraccount"));
        versionText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_version_code"));
        if (versionText != null) versionText.setText("v1.0.6");
        phoneLoginView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        // Must come after the lookups above, because the show methods write to the container and
        // the labels.
        autoSelectLogin();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (loginControlLayout != null) loginControlLayout.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LoginDialog onDestroyView:" + e.getMessage());
        }
        // Balances the registration made in initView.
        EventBus.getDefault().unregister(this);
    }

}
