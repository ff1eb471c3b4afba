/*
 * Runs the forgot-password flow in two requests: one asks for a code with the account and phone,
 * and one checks the entered code. requestVerificationCode stores the returned session id in
 * sessionId and in the static BaseInfo.tempPhpsessid. submitVerificationCode sends that static
 * value, so a code must be requested before one is submitted. A successful check opens
 * SetPsdDialog with the account and sessionId, and its listener closes this dialog once a password
 * is set. setCancelable(false) means back press and outside taps do not close it; only the close
 * icon does.
 */
package com.obmenia.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.dialog.listener.OnPasswordSetListener;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;
import com.obmenia.sdk.widget.CustomEditText;

//忘记密码

public class ForgetPsdDialog extends BaseDialogFragment implements View.OnClickListener {
    private CustomEditText etAccount;
    private CustomEditText etPhone;
    private CustomEditText etCode;
    private CountDownTimerButton btnGetCode;
    private Button btnBindPhone;
    private ImageView ivClose;
    private TextView tvTitle;
    /**
     * Null until a code request succeeds; it is handed to SetPsdDialog.
     */
    private String sessionId;


    @Override
    public String getLayoutId() {
        return "buer_dialog_forget_psd";
    }

    @Override
    public void initView(View view) {
        etAccount = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_input_account"));//输入账号
        etPhone = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_input_phone"));
        etCode = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_et_input_code"));

        btnGetCode = (CountDownTimerButton) view.findViewById(RUtils.addRInfo("id", "buer_btn_get_code"));
        btnGetCode.setOnClickListener(this);
        btnBindPhone = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_bind_phone"));
        btnBindPhone.setOnClickListener(this);


        ivClose = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        ivClose.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        tvTitle.setText("忘记密码");
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (btnGetCode == v) {
            // Emptiness is tested on the raw text, while the request sends trimmed text. For
            // example, input "  " passes this check and is sent as "".
            if (TextUtils.isEmpty(etAccount.getText())) {
                Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(etPhone.getText())) {
                Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else {
                requestVerificationCode(etAccount.getText().toString().trim(), etPhone.getText().toString().trim());
            }
        }

        // All three fields must be filled, but the check request sends only the code and the
        // stored session id.
        if (btnBindPhone == v) {
            if (TextUtils.isEmpty(etAccount.getText())) {
                Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(etPhone.getText())) {
                Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(etCode.getText())) {
                Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                submitVerificationCode();
            }
        }

        if (v == ivClose) {
            dismiss();
        }

    }


    /**
     * Sends the code with BaseInfo.tempPhpsessid, the sessionId that requestVerificationCode got.
     * On error, the default handling runs, then the server message is shown as a long toast.
     */
    private void submitVerificationCode() {
        // The report is sent before the request, so it fires whether or not the check succeeds.
        LogReporter2.getInstance().report("120");
        HttpUtils.getInstance().postBASE_URL()
                .addDo("getpwd_mobile_check")
                .addParams("code", etCode.getText().toString().trim())
                .addParams("phpsessid", BaseInfo.tempPhpsessid)
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult data) {
                        // Any successful response opens the password dialog; the fields of data
                        // are not read.
                        showSetPsdDialog();
                    }

                    @Override
                    protected void onError(int code, String message, String rawData) {
                        super.onError(code, message, rawData);
                        ToastUtils.toastLongShow(mContext, message);
                    }
                });
    }

    private void showSetPsdDialog() {
        // Shown through the same fragment manager as this dialog, which stays open beneath it
        // until onPasswordSet calls dismiss.
        new SetPsdDialog(etAccount.getText().toString().trim(), sessionId, new OnPasswordSetListener() {
            @Override
            public void onPasswordSet() {
                dismiss();
            }
        }).show(getFragmentManager(), "setPsdDialog");
    }

    /**
     * No onError override here, so failures get only CallBackAdapter's default handling.
     */
    private void requestVerificationCode(String account, String phone) {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("getpwd_mobile_code")
                .addParams("uname", account)
                .addParams("phone", phone)
                .isShowprogressDia(mContext, true, "正在获取验证码...")
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult data) {
                        Toast.makeText(mContext, "验证码发送成功", Toast.LENGTH_SHORT).show();
                        // The countdown starts only after a successful send.
                        btnGetCode.startTimer();
                        sessionId = data.getSessionId();
                        // This static copy is what submitVerificationCode reads as "phpsessid".
                        BaseInfo.tempPhpsessid = sessionId;
                    }
                });
    }
}
