/*
 * Shows a quick-registration form whose account and password are filled from a server request when
 * the view is built, and again whenever the refresh image is tapped. The register button proceeds
 * only while the agreement box is checked. initRegister then checks the network and both fields
 * before posting them. On success it stores auto-login and remember-password flags, reports the
 * result, and passes the same credentials and the returned session id to ControlCenter. The
 * agreement link opens CommonWebActivity with a URL chosen at click time, and a toggle box
 * switches the password between masked and plain text.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.obmenia.sdk.model.FastRegResult;
import com.obmenia.sdk.model.RegSucResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;

/**
 * 注册快速注册
 *
 */
public class RegisterQuickView extends FrameLayout {

    private View mView;
    private Button mBtnAccountLoginRe;
    private Activity mActivity;
    private CustomEditText mEtaccount_login_account;
    private EditText mEtAccountLoginPassword;
    private ImageView iv_login_refurbish;
    private CheckBox buer_cb_accept_agreement;
    private TextView buer_tv_accept_agreement;
    /**
     * Default agreement address. The click handler overwrites it with BaseInfo.argeement_url and
     * then with the local resource value when those are non-empty, and the overwrite stays in
     * place for later clicks.
     */
    private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    /**
     * Null means no local override. It is set from a string resource in initData, which reads it
     * again on every refresh.
     */
    private String buer_tv_local_accept_agreement_url = null;
    private CheckBox buer_cb_account_login_hide_show;

    public RegisterQuickView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        // Attached to this view, so findViewById on mView finds the form's children.
        mView = inflate(activity, RUtils.addRInfo("layout", "buer_register_quick"), this);
        // initView must run before initData so the EditText fields exist when the account reply is
        // written into them.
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
        // This step code is reported before each account fetch, refreshes included.
        LogReporter2.getInstance().reportStep("50");
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("get_reg_user")
                .isShowprogressDia(mActivity, true, "账号获取中")
                .build()
                .execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
                    @Override
                    protected void onNext(FastRegResult fastRegResult) {
                        // A null reply or missing info leaves both fields as they were, so a
                        // failed refresh keeps the previous pair.
                        if (fastRegResult != null && fastRegResult.getInfo() != null) {
                            mEtaccount_login_account.setText(fastRegResult.getInfo().getUname());
                            mEtAccountLoginPassword.setText(fastRegResult.getInfo().getPwd());
                        }
                    }
                });
        // A result of 0 is treated as no such resource. That leaves the local URL null, and the
        // click handler then falls back to the server or default address.
        int res_string = RUtils.addRInfo(mActivity, "string", "local_accept_agreement_url");
        buer_tv_local_accept_agreement_url = (res_string != 0) ? mActivity.getString(res_string) : null;

    }

    private void initView() {
        mEtaccount_login_account = (CustomEditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
        mEtAccountLoginPassword = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_password"));
        // Clearing the account through CustomEditText's delete callback also empties the password.
        // initRegister then stops at the missing-password check until a new pair is fetched or
        // typed.
        mEtaccount_login_account.setmDelListener(new CustomEditText.OnDelListener() {
            @Override
            public void onDel() {
                mEtAccountLoginPassword.setText("");
            }
        });
        mBtnAccountLoginRe = (Button) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_reg"));
        mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox field is assigned later in initView, but it is only read at click
                // time, after initView has finished.
                if (buer_cb_accept_agreement.isChecked()) {
                    initRegister();
                } else {
                    ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                }
            }
        });
        iv_login_refurbish = (ImageView) mView.findViewById(RUtils.addRInfo("id", "iv_login_refurbish"));
        buer_tv_accept_agreement = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
        buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        buer_tv_accept_agreement.getPaint().setAntiAlias(true);//抗锯齿
        buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Priority, lowest to highest: the default address, then a non-empty
                // BaseInfo.argeement_url, then a non-empty local resource URL. With both set, the
                // local one is opened.
                if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                    buer_tv_accept_agreement_url = BaseInfo.argeement_url;
                }
                if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)) {
                    buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
                }

                getContext().startActivity(new Intent(getContext(), CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url));
            }
        });

        buer_cb_accept_agreement = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
        // Preticked only when the BUER_JRTT_APPIID meta-data value reads as 0. For any other value
        // the user must tick the box before the register button does anything.
        buer_cb_accept_agreement.setChecked((CommonUtils.getIntFromMateData(mActivity, "BUER_JRTT_APPIID") == 0));
        iv_login_refurbish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        buer_cb_account_login_hide_show = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_account_login_hide_show"));
        buer_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it.
                if (isChecked) {
                    mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end after the transformation changes, so typing
                // continues after the existing text.
                mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.getText().length());
            }
        });
        // The password starts masked, which matches the unchecked meaning of the toggle.
        mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

    }

    /**
     * Checks run in order: network, account, password. Each failure shows a toast and returns
     * before any request is sent. The posted values are trimmed.
     */
    protected void initRegister() {
        if (!CommonUtils.isNetWorkAvailable(mActivity)) {
            ToastUtils.toastShow(mActivity, "网络异常,请检查连接状态或稍后再试");
            return;
        }
        if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtils.toastShow(mActivity, "未获取账号");
            return;
        }
        if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mActivity, "未获取密码");
            return;
        }

        LogReporter2.getInstance().reportStep("60");
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("reg")
                .addParams("uname", mEtaccount_login_account.getText().toString().trim())
                .addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
                .isShowprogressDia(mActivity, true, "登录中")
                .build()
                .execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {
                    @Override
                    protected void onNext(RegSucResult regSucResult) {
                        //注册成功后自动登录
                        SPUtils.put(mActivity, "isautologin", true); //自动登录
                        SPUtils.put(mActivity, "savepsd", true); //记住密码

                        // Reports the result and records the account name taken from the reply. It
                        // then signs in with the trimmed field texts rather than the reply's name,
                        // using the reply's session id.
                        LogReporter2.getInstance().onEventReport(regSucResult);
                        LogReporter2.getInstance().recordAccount(mActivity, regSucResult.getInfo().getUname());
                        ControlCenter.getInstance().initWithArgs(mActivity, mEtaccount_login_account.getText().toString().trim(), mEtAccountLoginPassword.getText().toString().trim(), true, BaseInfo.gChannelId, regSucResult.getSessionId());
                    }

                    @Override
                    protected void onErrorAfterToast(int errorCode, String errorMsg, String data) {
                        ToastUtils.toastShow(mActivity, errorMsg);
                        LogReporter2.getInstance().reportRegisterError(errorCode, errorMsg);
                    }
                });

    }
}
