/*
 * Builds the phone-number login panel: send a verification code, then log in with that code.
 * Getting a code stores the server's result in mGetVerificationCodeResult and its session id in
 * BaseInfo.tempPhpsessid; the login request sends that session id with the typed code, so a code
 * must be requested first in the same view. A user-agreement link opens a web page, and an
 * optional agreement checkbox must be ticked before login. A successful login goes to
 * LoginManager, and failures are shown in a dialog and reported to BeSdk.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.LoginManager;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;

public class LoginByPhoneNunView extends FrameLayout implements View.OnClickListener {
    private EditText mET_PhoneNumInput;
    private EditText mET_VerificationCodeInput;
    private Button mBtn_LoginByPhoneNum;
    private CountDownTimerButton mBtn_GetVerificationCode;
    private View mView;
    private GetVerificationCodeResult mGetVerificationCodeResult;

    private TextView buer_tv_accept_agreement;
    private CheckBox buer_cb_accept_agreement;

    /**
     * Default agreement page; the link's click handler may replace it with a server-provided or
     * resource-provided address.
     */
    private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    /**
     * Holds the "local_accept_agreement_url" string resource when the app defines one, otherwise
     * stays null.
     */
    private String buer_tv_local_accept_agreement_url = null;
    private Activity mActivity;

    /**
     * The context must be an Activity, since it is cast to one and used for dialogs, resources and
     * requests.
     */
    public LoginByPhoneNunView(Context context) {
        super(context);
        mActivity = (Activity) context;
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum"), this);
        initView();
    }

    /**
     * Only inflates the layout without attaching it; initView is not called and mActivity stays
     * null.
     */
    public LoginByPhoneNunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum"), null);
    }

    private void initView() {
        mET_PhoneNumInput = mView.findViewById(RUtils.addRInfo("id", "buer_phonenum_input"));
        mET_VerificationCodeInput = mView.findViewById(RUtils.addRInfo("id", "buer_verificationcode_input"));
        mBtn_GetVerificationCode = mView.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_phonenum"));
        buer_tv_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);

        // 本地扩参填充
        int local_accept_agreement_url = RUtils.addRInfo(mActivity, "string", "local_accept_agreement_url");
        // An id of 0 is treated as no such string resource.
        if (local_accept_agreement_url != 0) {
            buer_tv_local_accept_agreement_url = mActivity.getString(local_accept_agreement_url);
        } else {
            buer_tv_local_accept_agreement_url = null;
        }

        if (buer_tv_accept_agreement != null) {
            buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            buer_tv_accept_agreement.getPaint().setAntiAlias(true);// 抗锯齿
            buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Precedence on each click: the default address, then BaseInfo.argeement_url
                    // if non-empty, then the local resource if non-empty, so the local resource
                    // wins whenever it exists. The chosen address is written back into the field.
                    if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                        buer_tv_accept_agreement_url = BaseInfo.argeement_url;
                    }
                    if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)) {
                        buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
                    }
                    getContext().startActivity(new Intent(getContext(), CommonWebActivity.class)
                            .putExtra("url", buer_tv_accept_agreement_url));
                }
            });
        }

        buer_cb_accept_agreement = mView.findViewById(RUtils.addRInfo("id","buer_cb_accept_agreement"));
        if (buer_cb_accept_agreement != null) {
            int appiid = CommonUtils.getIntFromMateData(mActivity, "BUER_JRTT_APPIID");
            // The box starts checked only when the "BUER_JRTT_APPIID" meta-data value read here is
            // 0; any other value makes the user tick it.
            buer_cb_accept_agreement.setChecked(appiid == 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The network check runs before any button is handled, so every click is rejected while
        // offline.
        if (!CommonUtils.isNetWorkAvailable(mActivity)) {
            ToastUtils.toastShow(mActivity, "网络异常,请检查连接状态或稍后再试");
            return;
        }
        // Clicks with an empty phone number, or for login with an empty code, are ignored without
        // a message.
        if (v == mBtn_GetVerificationCode && !TextUtils.isEmpty(mET_PhoneNumInput.getText())) {
            LogReporter2.getInstance().reportEvent("80"); //点击获取验证码按钮
            getVerificationCode();
        } else if (v == mBtn_LoginByPhoneNum && !TextUtils.isEmpty(mET_PhoneNumInput.getText())
                && !TextUtils.isEmpty(mET_VerificationCodeInput.getText())) {
            // The agreement check applies only when the layout contains the checkbox; without it,
            // login goes straight ahead.
            if (buer_cb_accept_agreement == null) {
                doPhoneLogin();
            } else {
                if (!buer_cb_accept_agreement.isChecked()) {
                    ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                } else {
                    doPhoneLogin();
                }
            }
        }
    }

    /**
     * 发送验证码
     */
    private void getVerificationCode() {
        HttpUtils.getInstance().postBASE_URL().addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .isShowprogressDia(mActivity, true, "验证码发送中")
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult getVerificationCodeResult) {
                        // Keeping the result marks that a code was sent; doPhoneLogin refuses to
                        // run until this is set. The session id is kept globally for the login
                        // call.
                        mGetVerificationCodeResult = getVerificationCodeResult;
                        BaseInfo.tempPhpsessid = getVerificationCodeResult.getSessionId();
                        // 倒计时
                        mBtn_GetVerificationCode.startTimer();
                        ToastUtils.toastShow(mActivity, "发送验证码成功");
                    }
                });
    }

    /**
     * 登陆
     */
    private void doPhoneLogin() {

        // A non-null result means a code was requested successfully in this view; otherwise the
        // user is told to get one first.
        if (mGetVerificationCodeResult != null) {
            LogReporter2.getInstance().reportEvent("90"); //点击手机号验证登录
            HttpUtils.getInstance().postBASE_URL().addDo("check_login_phone_code")
                    .addParams("phpsessid", BaseInfo.tempPhpsessid)
                    .addParams("code", mET_VerificationCodeInput.getText().toString())
                    .isShowprogressDia(mActivity, true, "登录中...")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn gSessionObj) {
                            BaseInfo.gSessionObj = gSessionObj;
                            LogReporter2.getInstance().onEventReport(gSessionObj);
                            // The password passed on comes from the server's response, and
                            // remembering it is always on for phone logins.
                            LoginManager.getInstance().onLoginSuccess(mActivity, gSessionObj, gSessionObj.getInfo().getP(), true, "1", true);
                            LogReporter2.getInstance().reportLoginUser(mActivity, gSessionObj.getInfo().getUname());
                        }

                        // Overridden with an empty body, so the base class handling for this case
                        // is replaced by nothing.
                        @Override
                        protected void onErrorJavaBean(LoginReturn loginReturn) {
                        }

                        @Override
                        protected void onError(int errorCode, String errMsg, String errorData) {
                            super.onError(errorCode, errMsg, errorData);
                            // Shows the error to the user and reports an auth result of 5 with an
                            // empty SDKUser to the SDK listener.
                            BeSdk.showCommonDialog(mActivity, errorCode, errMsg);
                            BeSdk.getInstance().onAuthResult(5, "UserInfo is Empty caused by " + errMsg, new SDKUser(), true);
                        }

                        @Override
                        public void onErrorData(int code, String errorMsg, String url, String rs) {
                            super.onErrorData(code, errorMsg, url, rs);
                            // Runs the base handling first, then reports the error with a "login:
                            // " prefix on the message.
                            LogReporter2.getInstance().reportError(code, 1,"login: " + errorMsg, url, rs);
                        }
                    });
        } else {
            ToastUtils.toastShow(mActivity, "请先获取验证码");
        }
    }
}
