package com.obmenia.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.BuerSdkController;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.BindPhoneResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;
import com.obmenia.sdk.widget.CustomEditText;

public class BindingPhoneDialog extends BaseDialogFragment implements View.OnClickListener {
  private ImageView closeButton;
  private CustomEditText phoneInput;
  private CustomEditText codeInput;
  private CountDownTimerButton getCodeButton;
  private Button bindButton;
  private TextView titleView;
  private BindingPhoneListener listener;

  public void setListener(BindingPhoneListener listener) {
    this.listener = listener;
  }

  public void initView(View view) {
    // Each view is found by its id name through RUtils; the click handlers are set here, so
    // onClick only works after initView.
    this.closeButton = ((ImageView)view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia")));
    this.closeButton.setOnClickListener(this);

    this.phoneInput = ((CustomEditText)view.findViewById(RUtils.addRInfo("id", "buer_account_phone")));
    this.codeInput = ((CustomEditText)view.findViewById(RUtils.addRInfo("id", "buer_et_input_code")));
    this.getCodeButton = ((CountDownTimerButton)view.findViewById(RUtils.addRInfo("id", "buer_btn_get_code")));
    this.getCodeButton.setOnClickListener(this);
    this.bindButton = ((Button)view.findViewById(RUtils.addRInfo("id", "buer_btn_bind_phone")));
    this.bindButton.setOnClickListener(this);

    this.titleView = ((TextView)view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title")));
    // Title text means "Bind phone"; the layout is shared with other dialogs.
    this.titleView.setText("绑定手机");

    BuerSdkController.isBuerChannel();
    // Sends event "310" on the first layout pass while the dialog is visible.
    onInflateFinishReport(view, "310");
  }

  public String getLayoutId()
  {
    return "buer_dialog_binding_phone";
  }

  public void onClick(View v)
  {
    // Views are told apart by identity. An empty field shows its hint as a toast and sends no
    // request.
    if (v == this.getCodeButton)
    {
      if (TextUtils.isEmpty(this.phoneInput.getText())) {
        ToastUtils.toastShow(this.mContext, this.phoneInput.getHint() + "");
      }
      else {
        // Event "320" is sent before the code is requested; "330" below is sent before binding.
        LogReporter2.getInstance().report("320");
        requestCode();
      }

    }
    else if (v == this.bindButton)
    {
      if (TextUtils.isEmpty(this.phoneInput.getText())) {
        ToastUtils.toastShow(this.mContext, this.phoneInput.getHint() + "");
      } else if (TextUtils.isEmpty(this.codeInput.getText())) {
        ToastUtils.toastShow(this.mContext, this.codeInput.getHint() + "");
      }
      else {
        LogReporter2.getInstance().report("330");
        bindPhone();
      }

    }
    else if (v == this.closeButton) {
      // The listener is told before the dialog is dismissed; success in bindPhone calls
      // onBindSuccess instead.
      if (this.listener != null) {
        this.listener.onClose();
      }
      dismiss();
    }
  }

  private void bindPhone()
  {
    // Posts the "bind_phone" action with the trimmed code and shows a progress dialog with the
    // text "Binding phone...".
    HttpUtils.getInstance().postBASE_URL().addDo("bind_phone").isShowprogressDia(this.mContext, true, "正在绑定手机...").addParams("code", this.codeInput.getText().toString().trim()).build().execute(new CallBackAdapter<BindPhoneResult>(BindPhoneResult.class)
    {
      protected void onNext(BindPhoneResult o)
      {
        // On success the session's bind-phone flag is set to 1, a success toast is shown, the
        // listener is told, and the dialog closes.
        BaseInfo.gSessionObj.getInfo().setBindPhone(1);
        ToastUtils.toastShow(BindingPhoneDialog.this.mContext, "手机绑定成功");
        if (BindingPhoneDialog.this.listener != null)
          BindingPhoneDialog.this.listener.onBindSuccess();
        BindingPhoneDialog.this.dismiss();
      }

      protected void onError(int errorcode, String message, String details)
      {
        // The adapter's own error handling runs first, then the server message is shown as a long
        // toast.
        super.onError(errorcode, message, details);
        ToastUtils.toastLongShow(BindingPhoneDialog.this.mContext, message);
      }
    });
  }

  private void requestCode()
  {
    // Posts "bind_phone_code" with the current user's name and the trimmed phone number; the
    // countdown on the button starts only after the server replies with success.
    HttpUtils.getInstance().postBASE_URL().addDo("bind_phone_code").addParams("uname", BeSdk.getInstance().getUser().getUsername()).isShowprogressDia(this.mContext, true, "正在获取验证码...").addParams("phone", this.phoneInput.getText().toString().trim()).build().execute(new CallBackAdapter<BaseData>(BaseData.class)
    {
      protected void onNext(BaseData o) {
        ToastUtils.toastShow(BindingPhoneDialog.this.mContext, "验证码已发送");
        BindingPhoneDialog.this.getCodeButton.startTimer();
      }
    });
  }

  /**
   * Lets the host react to a successful bind or to the close button.
   */
  public static abstract interface BindingPhoneListener {
    public abstract void onBindSuccess();

    public abstract void onClose();
  }
}
