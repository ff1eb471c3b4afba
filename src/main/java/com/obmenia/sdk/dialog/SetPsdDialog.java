/*
 * Final step of password recovery. The three-argument constructor stores the account and the
 * session id in the fragment arguments. initView shows the account and wires the two buttons.
 * onClick checks both fields. submit posts the new password. On success the account is saved with
 * the new password, the listener is told and the dialog closes. Only onNext is overridden, so a
 * failed reply leaves the dialog open for another try.
 */
package com.obmenia.sdk.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.dialog.listener.OnPasswordSetListener;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;

/**
 * 找回密码的最后一步：手机验证通过后为账号设置新密码（do=getpwd_set，phpsessid 是发送验证码时的会话）。
 */
public class SetPsdDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Bundle keys for the constructor's arguments, read back by getAccount and submit.
     */
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_SESSION_ID = "sessionId";

    private OnPasswordSetListener listener;
    private CustomEditText newPsdInput;
    private CustomEditText againPsdInput;
    private Button confirmButton;
    private ImageView closeButton;

    /**
     * Empty constructor for the framework to recreate the fragment. An instance made this way has
     * no arguments, so getAccount gives an empty string and the listener is null.
     */
    public SetPsdDialog() {

    }

    public SetPsdDialog(String account, String sessionId, OnPasswordSetListener listener) {
        Bundle args = new Bundle();
        args.putString(KEY_ACCOUNT, account);
        args.putString(KEY_SESSION_ID, sessionId);
        setArguments(args);
        this.listener = listener;
    }

    private String getAccount() {
        // Falls back to an empty string both when no arguments were set and when the key is
        // missing or maps to null, so callers never get null.
        return getArguments() == null ? "" : getArguments().getString(KEY_ACCOUNT, "");
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_set_psd";
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"))).setText("设置新密码");
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_set_psd_account"))).setText("账号：" + getAccount());
        newPsdInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_new_psd"));
        againPsdInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_again_new_psd"));
        confirmButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_set_psd"));
        confirmButton.setOnClickListener(this);
        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        } else if (v == confirmButton) {
            // An empty field shows its hint, like ChangePsdDialog.
            if (TextUtils.isEmpty(newPsdInput.getText())) {
                ToastUtils.toastShow(mContext, newPsdInput.getHint().toString());
                return;
            }
            if (TextUtils.isEmpty(againPsdInput.getText())) {
                ToastUtils.toastShow(mContext, againPsdInput.getHint().toString());
                return;
            }
            // Both values are trimmed before comparing, so "abc " and "abc" count as equal, and
            // the trimmed form is what is submitted.
            String newpwd = newPsdInput.getText().toString().trim();
            if (!newpwd.equals(againPsdInput.getText().toString().trim())) {
                ToastUtils.toastShow(mContext, "您两次输入的密码不一致!");
                return;
            }
            submit(newpwd);
        }
    }

    private void submit(final String newpwd) {
        final String account = getAccount();
        HttpUtils.getInstance().postBASE_URL()
                .addDo("getpwd_set")
                .addParams("uname", account)
                .addParams("pwd", newpwd)
                .addParams("phpsessid", getArguments() == null ? "" : getArguments().getString(KEY_SESSION_ID))
                .isShowprogressDia(mContext, true, "正在设置密码...")
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        ToastUtils.toastShow(mContext, "密码设置成功，请使用新密码登录");
                        // Persists the account with the password just set, before the listener is
                        // told and before the dialog closes.
                        AccountStore.saveAccount(mContext, account, newpwd, true);
                        // The listener is optional; a dialog built with the empty constructor has
                        // none.
                        if (listener != null) {
                            listener.onPasswordSet();
                        }
                        // Reached only on a successful reply, so any validation or server error
                        // keeps the entered values on screen.
                        dismiss();
                    }
                });
    }
}
