/*
 * Shows a quick-registration form that asks the server for a generated account and password with
 * the fast-registration action. It fills the two fields and refetches when the refresh image is
 * tapped. The register button proceeds only while the agreement box is checked. initRegister then
 * requires both fields and posts them with fixed extra parameters; on success it stores the
 * auto-login and remember-password flags, signs in through ControlCenter and records the account.
 * The agreement link opens CommonWebActivity at a fixed address, and a toggle box switches the
 * password between masked and plain text.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.LoginDialog_tencent;
import com.obmenia.sdk.model.FastRegResult;
import com.obmenia.sdk.model.RegSucResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;

/**
 * 腾迅版本注册快速注册
 *
 */
public class RegisterQuickView_tencent extends FrameLayout {

    private View mView;
    private Button mBtnAccountLoginRe;
    private LoginDialog_tencent mLoginDialog;
    private Activity mActivity;
    private EditText mEtaccount_login_account;
    private EditText mEtAccountLoginPassword;
    private ImageView iv_login_refurbish;
    private CheckBox buer_cb_accept_agreement;
    private TextView buer_tv_accept_agreement;
    private CheckBox buer_cb_account_login_hide_show;

    /**
     * Builds the form and starts the account fetch at once, so a request goes out as soon as the
     * view is created.
     */
    public RegisterQuickView_tencent(Activity activity, LoginDialog_tencent dialog) {
        super(activity);
        this.mLoginDialog = dialog;
        this.mActivity = activity;
        mView = inflate(activity, RUtils.addRInfo("layout", "buer_register_quick_tencent"), this);
        initView();
        initData();
    }

    public RegisterQuickView_tencent(Activity activity,
                                     AttributeSet attrs) {
        super(activity, attrs);
        // Inflates into this view as the other constructor does; mLoginDialog stays null.
        mView = inflate(activity, RUtils.addRInfo("layout", "buer_register_quick_tencent"), this);
        // mActivity is set before initData, which passes it to the progress dialog.
        this.mActivity = activity;
        initView();
        initData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * 从后台获取账号，和密码
     */
    private void initData() {
        // Each call asks the server for a new pair, and so does every refresh tap.
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("fastreg")
                .addParams("appid", BaseInfo.gAppId)
                .addParams("adid", "")
                .addParams("server_id", "1")
                .addParams("reg_type", "1")
                .isShowprogressDia(mActivity, true, "账号获取中")
                .build()
                .execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
                    @Override
                    protected void onNext(FastRegResult fastRegResult) {
                        // A null reply or missing info leaves both fields unchanged.
                        if (fastRegResult != null && fastRegResult.getInfo() != null) {
                            mEtaccount_login_account.setText(fastRegResult.getInfo().getUname());
                            mEtAccountLoginPassword.setText(fastRegResult.getInfo().getPwd());
                        }
                    }
                });
    }

    private void initView() {
        mEtaccount_login_account = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
        mEtAccountLoginPassword = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_password"));

        mBtnAccountLoginRe = (Button) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_reg"));
        mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register stays blocked until the box is ticked. Nothing in this class pre-checks
                // it, so its starting state comes from the layout.
                if (buer_cb_accept_agreement.isChecked()) {
                    initRegister();
                } else {
                    ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                }
            }
        });
        iv_login_refurbish = (ImageView) mView.findViewById(RUtils.addRInfo("id", "iv_login_refurbish"));
        iv_login_refurbish.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initData();
            }
        });
        buer_tv_accept_agreement = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
        buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        buer_tv_accept_agreement.getPaint().setAntiAlias(true);//抗锯齿
        buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page at a fixed address; no server or resource value is
                // consulted.
                getContext().startActivity(new Intent(getContext(), CommonWebActivity.class).putExtra("url", "http://www.baidu.com/app/xieyi.html"));
            }
        });
        buer_cb_accept_agreement = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
        buer_cb_account_login_hide_show = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_account_login_hide_show"));
        buer_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text; unchecked masks it. No initial transformation is set
                // here, so the field starts as the layout defines it.
                if (isChecked) {
                    mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Keeps the cursor at the end after the switch.
                mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.getText().length());
            }
        });
    }

    /**
     * Stops with a toast when either field is empty. There is no network check, so an offline
     * attempt goes straight to the request and its error path.
     */
    protected void initRegister() {
        if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtils.toastShow(mActivity, "未获取账号");
            return;
        }
        if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mActivity, "未获取密码");
            return;
        }
        // Posts the trimmed account and password. The extra values repeat those of the account
        // fetch, plus an empty cplaceid.
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("reg")
                .addParams("uname", mEtaccount_login_account.getText().toString().trim())
                .addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
                .addParams("cplaceid", "")
                .addParams("adid", "")
                .addParams("server_id", "1")
                .addParams("reg_type", "1")
                .isShowprogressDia(mActivity, true)
                .build()
                .execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {
                    @Override
                    protected void onNext(RegSucResult regSucResult) {
                        //注册成功后自动登录
                        SPUtils.put(mActivity, "isautologin", true); //自动登录
                        SPUtils.put(mActivity, "savepsd", true); //记住密码
                        // The auto-login flags are already stored at this point. This passes the
                        // account and password field texts and the session id from the response.
                        ControlCenter.getInstance().initWithArgs(mActivity, mEtaccount_login_account.getText().toString().trim(), mEtAccountLoginPassword.getText().toString(), true, BaseInfo.gChannelId, regSucResult.getSessionId());
                        // Runs after the sign-in call and records the account name from the reply,
                        // not from the field.
                        LogReporter2.getInstance().recordAccount(mActivity, regSucResult.getInfo().getUname());
                    }

                    @Override
                    protected void onErrorAfterToast(int errorCode, String errorMsg, String data) {
                        // Only reports the code and message; this override shows no toast of its
                        // own.
                        LogReporter2.getInstance().reportRegisterError(errorCode, errorMsg);
                    }
                });

    }
}
