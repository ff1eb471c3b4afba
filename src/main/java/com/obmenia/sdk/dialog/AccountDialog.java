/*
 * Account-security dialog that shows the account name and opens phone binding or password change,
 * or logs out. It registers on EventBus in initView and unregisters in onDestroyView, so it hears
 * AccountChangeEvent only while its view exists. Both logout paths go through onLogout, which
 * calls the optional LogoutCallback and then dismisses. The bind-phone entry reflects bindPhone in
 * BaseInfo.gSessionObj and is refreshed after a successful binding.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.demo.eventbus.AccountChangeEvent;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.dialog.callback.LogoutCallback;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

/**
 * 账号安全：绑定手机、修改密码、切换账号。退出登录（切换账号，或改密码后被要求重新登录）时通知
 * LogoutCallback 并关闭。
 */
public class AccountDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Optional callback, set before the dialog is shown; when null, logging out only dismisses
     * this dialog.
     */
    private LogoutCallback logoutCallback;
    private ImageView closeButton;
    private TextView bindPhoneEntry;
    private TextView changePsdEntry;
    private TextView logoutEntry;

    /**
     * Public no-argument constructor, which fragments need so the system can recreate them.
     */
    public AccountDialog() {

    }

    public void setLogoutCallback(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_account";
    }

    @Override
    public void initView(View view) {
        // Guards against registering the same object twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"))).setText("账号安全");
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_account_uname")))
                .setText("账号：" + ControlCenter.getInstance().getAccount(mContext));
        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        bindPhoneEntry = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_account_bind_phone"));
        changePsdEntry = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_account_change_psd"));
        logoutEntry = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_account_logout"));
        closeButton.setOnClickListener(this);
        bindPhoneEntry.setOnClickListener(this);
        changePsdEntry.setOnClickListener(this);
        logoutEntry.setOnClickListener(this);
        showBindState();
    }

    /**
     * A bound phone turns the entry into a label.
     */
    private void showBindState() {
        // With no session or no info, the phone counts as unbound and the entry stays clickable.
        boolean bound = BaseInfo.gSessionObj != null && BaseInfo.gSessionObj.getInfo() != null
                && BaseInfo.gSessionObj.getInfo().getBindPhone() == 1;
        bindPhoneEntry.setText(bound ? "手机已绑定" : "绑定手机");
        bindPhoneEntry.setEnabled(!bound);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields set in initView.
        if (v == closeButton) {
            dismiss();
        } else if (v == bindPhoneEntry) {
            ControlCenter.getInstance().showBindingPhoneDialog(mContext, new BindingPhoneDialog.BindingPhoneListener() {
                @Override
                public void onBindSuccess() {
                    // Reads bindPhone from the session again, so the label changes only if the
                    // session now shows a bound phone.
                    if (bindPhoneEntry != null) {
                        showBindState();
                    }
                }

                @Override
                public void onClose() {
                }
            });
        } else if (v == changePsdEntry) {
            // Opened on this dialog's FragmentManager, on top of it.
            new ChangePsdDialog().show(getFragmentManager(), "changePsdDialog");
        } else if (v == logoutEntry) {
            // The session is ended first; onLogout then closes the user centre through the
            // callback and dismisses this dialog.
            BeApi.getInstance().logout(mContext);
            onLogout();
        }
    }

    private void onLogout() {
        if (logoutCallback != null) {
            logoutCallback.onLogout();
        }
        // Allowing state loss lets this run from an event callback even after the activity has
        // saved its state.
        dismissAllowingStateLoss();
    }

    /**
     * The password was changed; LogoutAfterUpdataAccountDialog logs the user out.
     */
    public void onEventMainThread(AccountChangeEvent event) {
        // EventBus calls onEventMainThread on the main thread, so the dialog can be dismissed
        // here.
        onLogout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }
}
