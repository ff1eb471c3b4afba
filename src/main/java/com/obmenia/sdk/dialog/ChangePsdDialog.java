/*
 * Password-change dialog: on confirm it checks the three fields in order, makes sure the new
 * password and its repeat match, drops fast repeat clicks, and posts the old and new passwords for
 * the current user. On success it turns off auto-login, stores the account with the new password,
 * and opens a logout dialog. When the user confirms logout there, an AccountChangeEvent carrying
 * the user name is posted on EventBus and this dialog is dismissed. The close button only
 * dismisses.
 */
package com.obmenia.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.BeSdk;
import com.obmenia.connect.BuerSdkController;
import com.obmenia.demo.eventbus.AccountChangeEvent;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.dialog.callback.LogoutCallback;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;

public class ChangePsdDialog extends BaseDialogFragment implements View.OnClickListener {
	private CustomEditText oldPsdInput;
	private CustomEditText newPsdInput;
	private CustomEditText againPsdInput;
	private ImageView closeButton;
	private Button confirmButton;
	private TextView titleView;

	public void initView(View view) {

		this.oldPsdInput = ((CustomEditText)view.findViewById(RUtils.addRInfo("id", "buer_old_psd")));
		this.newPsdInput = ((CustomEditText)view.findViewById(RUtils.addRInfo("id", "buer_new_psd")));
		this.againPsdInput = ((CustomEditText)view.findViewById(RUtils.addRInfo("id", "buer_again_new_psd")));
		this.closeButton = ((ImageView)view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia")));
		this.closeButton.setOnClickListener(this);

		// The confirm button uses the id name buer_btn_login_account from the shared layout.
		this.confirmButton = ((Button)view.findViewById(RUtils.addRInfo("id", "buer_btn_login_account")));
		this.confirmButton.setOnClickListener(this);

		this.titleView = ((TextView)view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title")));
		this.titleView.setText("修改密码");

		BuerSdkController.isBuerChannel();
		// Sends event "280" on the first layout pass while the dialog is visible.
		onInflateFinishReport(view, "280");
	}

	public void onClick(View view) {
		if (view == this.confirmButton) {
			// Fields are checked in order: old, new, repeat. The first empty one shows its hint
			// and stops the handler.
			if (TextUtils.isEmpty(this.oldPsdInput.getText())) {
				Toast.makeText(this.mContext, this.oldPsdInput.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(this.newPsdInput.getText())) {
				Toast.makeText(this.mContext, this.newPsdInput.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(this.againPsdInput.getText())) {
				Toast.makeText(this.mContext, this.againPsdInput.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			String oldPsd = this.oldPsdInput.getText().toString().trim();
			// Declared final because the success callback reads it to save the account.
			final String newpwd = this.newPsdInput.getText().toString().trim();
			String cnfnewpwd = this.againPsdInput.getText().toString().trim();
			// Compared after trimming, so "abc " and "abc" count as equal.
			if (!newpwd.equals(cnfnewpwd)) {
				Toast.makeText(this.mContext, "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
				return;
			}

			// A click that CommonUtils.isFastDoubleClick(300L) flags as a repeat is dropped, after
			// validation but before the request is sent.
			if (CommonUtils.isFastDoubleClick(300L)) {
				return;
			}

			// Event "290" is sent just before the "password" request, which carries uname, pwd and
			// newpwd.
			LogReporter2.getInstance().report("290");
			HttpUtils.getInstance().postBASE_URL().addDo("password").isShowprogressDia(this.mContext, true, "密码修改中...").addParams("uname", BeSdk.getInstance().getUser().getUsername()).addParams("pwd", oldPsd).addParams("newpwd", newpwd).build().execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
				protected void onNext(GetVerificationCodeResult data) {
					ToastUtils.toastShow(ChangePsdDialog.this.mContext, "修改密码成功");

					// Auto-login is turned off and the stored account gets the new password, so
					// the next login has to be done by the user.
					SPUtils.put(ChangePsdDialog.this.mContext, "isautologin", false);
					AccountStore.saveAccount(ChangePsdDialog.this.mContext, BaseInfo.gSessionObj.getInfo().getUname(), newpwd, true);
					ChangePsdDialog.this.showLogoutDialog();
				}

				protected void onError(int errorcode, String message, String details) {
					super.onError(errorcode, message, details);
					ToastUtils.toastShow(ChangePsdDialog.this.mContext, message);
				}
			});
		}
		else if (this.closeButton == view)
			dismiss();
	}

	/**
	 * The logout dialog's message asks the user to log in again with the new password. This dialog
	 * stays open until the logout callback dismisses it.
	 */
	private void showLogoutDialog()
	{
		LogoutAfterUpdataAccountDialog dialog = new LogoutAfterUpdataAccountDialog();
		dialog.setCallback(new LogoutCallback() {
			public void onLogout() {
				AccountChangeEvent event = new AccountChangeEvent(BaseInfo.gSessionObj.getInfo().getUname());
				// Subscribers get the session user name through the event; the dismiss that
				// follows uses the base class's state-aware dismiss.
				EventBus.getDefault().post(event);
				ChangePsdDialog.this.dismiss();
			}
		});
		dialog.setMessage("密码修改成功!\n为了账号的安全,请使用新密码重新登录!");
		dialog.show(getFragmentManager(), "TwLogoutAfterUpdataAccountDialog");
	}

	public String getLayoutId()
	{
		return "buer_dialog_changepsd";
	}
}
