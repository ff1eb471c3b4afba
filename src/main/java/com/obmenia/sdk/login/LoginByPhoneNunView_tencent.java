/*
 * Presents a phone-number login form and drives a two-request flow. The code button posts the
 * phone number; a successful reply starts the button's countdown and is kept, and its session id
 * is later sent with the typed code by the login request. A successful login publishes the reply
 * as the global session, hands it to LoginManager, closes the owning dialog and reports the login.
 * The back text and back image both close the dialog and store isautologin as false. Only the
 * constructor taking the dialog wires the views, and its context must be an Activity.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.LoginManager;
import com.obmenia.sdk.dialog.LoginMobileBaseDialog;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;

/**
 * 腾迅版本
 */
public class LoginByPhoneNunView_tencent extends FrameLayout implements View.OnClickListener {

    private Button mBtn_LoginByPhoneNum;
    private CountDownTimerButton mBtn_GetVerificationCode;
    private TextView buer_tv_sdkversion;
    private EditText mET_PhoneNumInput;
    private EditText mET_VerificationCodeInput;
    private View mView;
    private LoginMobileBaseDialog mLoginDialog;
    private Activity mActivity;
    /**
     * Null until a code request succeeds, and doPhoneLogin refuses to log in while it is null.
     * Each later successful request replaces it, so the newest session id is the one sent.
     */
    private GetVerificationCodeResult mResult;  //获取验证码后的返回结果，登录时，用该对象保存的sessionId
    private ImageView buer_img_backtologintype;
    private TextView buer_tv_backtologintype;

    /**
     * Inflates the layout with no parent and does not call initView, so nothing is attached here,
     * no listener is set and the dialog and activity fields stay null.
     */
    public LoginByPhoneNunView_tencent(Context context,
                                       AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum_tencent"), null);
    }

    public LoginByPhoneNunView_tencent(Context context,
                                       LoginMobileBaseDialog mLoginDialog) {
        super(context);
        this.mLoginDialog = mLoginDialog;
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        this.mActivity = (Activity) context;
        // With this view as the root, inflate attaches the layout and returns this view, so mView
        // and this search the same tree in initView.
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum_tencent"), this);
        initView();
    }

    private void initView() {
        buer_img_backtologintype = (ImageView) this.findViewById(RUtils.addRInfo("id", "buer_img_backtologintype"));
        buer_tv_backtologintype = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_backtologintype"));
        buer_tv_sdkversion = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_sdkversion"));
        buer_tv_sdkversion.setText("v1.0.6");
        mET_PhoneNumInput = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_phonenum_input"));
        mET_VerificationCodeInput = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_verificationcode_input"));
        mBtn_GetVerificationCode = (CountDownTimerButton) mView.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = (Button) mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_phonenum"));

        // All four listeners are this view, and onClick tells the sources apart by reference.
        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);
        buer_tv_backtologintype.setOnClickListener(this);
        buer_img_backtologintype.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == mBtn_GetVerificationCode) {
            getVerificationCode();
        } else if (v == mBtn_LoginByPhoneNum) {
            doPhoneLogin();
        } else if (v == buer_tv_backtologintype ||v==buer_img_backtologintype) {
            //回到登录弹窗
            mLoginDialog.dismissAllowingStateLoss();
            // Written after the dialog is dismissed; false clears the auto-login flag that a
            // successful registration stores as true.
            SPUtils.put(mActivity, "isautologin", false);
        }
    }

    /**
     * Posts the phone field text as entered, with no format or emptiness check, so an empty field
     * is sent as an empty phone value. Failures go to CallBackAdapter's default handling, since
     * only onNext is overridden.
     */
    private void getVerificationCode() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .isShowprogressDia(mActivity, true, "验证码发送中")
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult getVerificationCodeResult) {
                        // The countdown starts only on success, so a failed request leaves the
                        // button without a running timer.
                        mBtn_GetVerificationCode.startTimer();
                        mResult = getVerificationCodeResult;
                        ToastUtils.toastShow(mActivity, "发送验证码成功");
                    }
                });
    }

    /**
     * Sends the kept session id and the typed code but not the phone field. Editing the number
     * after a code was requested does not change which request the code is checked against.
     */
    private void doPhoneLogin() {
        if (mResult != null) {
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("check_login_phone_code")
                    .addParams("phpsessid", mResult.getSessionId())
                    .addParams("code", mET_VerificationCodeInput.getText().toString())
                    .isShowprogressDia(mActivity, true, "登录中...")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn res) {
                            // The global session is set before LoginManager is told, and the
                            // dialog is dismissed only after that call returns.
                            BaseInfo.gSessionObj = res;
                            LoginManager.getInstance().onLoginSuccess(mActivity, res, res.getInfo().getP(), true, "1", true);
                            mLoginDialog.dismissAllowingStateLoss();
                            LogReporter2.getInstance().reportLogin(res);
                        }
                        @Override
                        public void onErrorData(int errorCode, String errorMsg, String requestData, String responseData) {
                            // The superclass's default error handling still runs; this override
                            // then reports the failure together with the request and response
                            // bodies.
                            super.onErrorData(errorCode, errorMsg, requestData, responseData);

                            LogReporter2.getInstance().reportLoginError(errorCode, 1, errorMsg, requestData, responseData);
                        }
                    });
        } else {
            // Reached when no code request has succeeded yet during this view's lifetime.
            ToastUtils.toastShow(mActivity, "请先获取验证码");
        }
    }
}
