/*
 * Runs real-name verification: the user enters a name and an ID number, which are posted with the
 * current username through HttpUtils. On a reply that carries info, it marks the shared session
 * object BaseInfo.gSessionObj as verified, stores its adult flag and passes the info to the
 * ControlCenter auth callback. How the close icon behaves depends on two flags, set by
 * enableForce/disableForce or by arguments read in initView; onDismiss always resets them to the
 * non-forced defaults. A static shown flag, set in show and cleared in onDismiss, lets
 * AuthenticationNoticeDialog skip its popup while this dialog is open.
 */
package com.obmenia.sdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.FcmData;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.ClickGuard;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthenticationDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView closeImage;
    private CustomEditText nameEdit;
    private CustomEditText idCardEdit;
    private Button submitButton;
    private TextView titleView;
    private String idCard;

    /**
     * When true, the close icon goes through logoutAndClose instead of just reporting failure and
     * dismissing.
     */
    private boolean logoutAfterClose = false;
    /**
     * Passed to setCancelable in initView, so false stops the back key and outside touches from
     * dismissing the dialog.
     */
    private boolean canClose = true;

    public void enableForce() {
        logoutAfterClose = true;
        canClose = false;
    }

    public void disableForce() {
        logoutAfterClose = false;
        canClose = true;
    }

    /**
     * Static, so it is shared by every instance and can be read without one through isShown.
     */
    private static boolean shown = false;
    public static boolean isShown() {
        return shown;
    }

    @Override
    public void initView(View rootView) {

        // Arguments, when given, replace the state set by enableForce or disableForce; onDismiss
        // returns a reused instance to the defaults. When canClose is absent from the arguments it
        // defaults to true.
        if (getArguments() != null) {
            logoutAfterClose = getArguments().getBoolean("logoutAfterClose");
            canClose = getArguments().getBoolean("canClose", true);
        }
        // Must run after the arguments are read so that the final canClose value is the one
        // applied.
        setCancelable(canClose);

        Log.i("logoutAfterClose is " + logoutAfterClose);
        closeImage = rootView.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeImage.setOnClickListener(this);
        nameEdit = rootView.findViewById(RUtils.addRInfo("id", "buer_et_authentication"));
        idCardEdit = rootView.findViewById(RUtils.addRInfo("id", "buer_et_input_id"));
        submitButton = rootView.findViewById(RUtils.addRInfo("id", "buer_btn_submit"));
        submitButton.setOnClickListener(this);
        titleView = rootView.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("实名验证");

        onInflateFinishReport(rootView, "350");
    }

    public boolean isForced() {
        return logoutAfterClose || !canClose;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Set only through this show overload, after super.show.
        shown = true;
    }

    @Override
    public void onClick(View v) {
        if (v == closeImage) {
            if (logoutAfterClose) {
                logoutAndClose();

            } else {
                // Non-forced close: the callback gets onFail and the dialog closes without logging
                // out.
                if (ControlCenter.getInstance().getAuthCallback() != null) {
                    ControlCenter.getInstance().getAuthCallback().onFail();
                }
                dismissAllowingStateLoss();
            }
        } else if (v == submitButton) {
            // Each empty field stops the submit and shows that field's hint as a toast. Name is
            // checked before ID, so only the first missing field is reported.
            if (TextUtils.isEmpty(nameEdit.getText())) {
                ToastUtils.toastShow(mContext, "" + nameEdit.getHint());
                return;
            }

            if (TextUtils.isEmpty(idCardEdit.getText())) {
                ToastUtils.toastShow(mContext, "" + idCardEdit.getHint());
                return;
            }

            LogReporter2.getInstance().report("360");
            // idCard is assigned inside the parameter chain so that onNext can later parse the
            // same trimmed number that was sent.
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("setFcm")
                    .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                    .isShowprogressDia(mContext, true)
                    .addParams("idcard", idCard = idCardEdit.getText().toString().trim())
                    .addParams("truename", nameEdit.getText().toString().trim())
                    .build()
                    .execute(new CallBackAdapter<FcmData>(FcmData.class) {
                        @Override
                        protected void onNext(FcmData fcmData) {

                            // A reply with null data or null info does nothing: no toast, no
                            // session update, and the dialog stays open.
                            if (fcmData != null && fcmData.getInfo() != null) {
                                BaseInfo.gSessionObj.getInfo().setFcm(1);
                                BaseInfo.gSessionObj.getInfo().setAdult(fcmData.getInfo().getAdult());
                                ToastUtils.toastShow(AuthenticationDialog.this.mContext, "认证成功");
                                if (ControlCenter.getInstance().getAuthCallback() != null) {
                                    FcmData.FcmDataInfo info = fcmData.getInfo();
                                    try {
                                        // parseIdCard yields "1" or "2" for a well-formed number,
                                        // so the 17th digit 7 sets sex 1 and 4 sets sex 2. A
                                        // malformed number yields "", parseInt throws, and the sex
                                        // from the server stays as received.
                                        info.setSex(Integer.parseInt(parseIdCard(idCard)[1]));
                                    } catch (Exception ignore) {}
                                    ControlCenter.getInstance().getAuthCallback().onSuccess(fcmData.getInfo());
                                }
                                AuthenticationDialog.this.dismiss();
                            }
                        }

                        @Override
                        protected void onError(int error, String msg, String raw) {
                            // On error the server message is toasted and the dialog stays open, so
                            // the user can correct the input and submit again.
                            super.onError(error, msg, raw);
                            ToastUtils.toastShow(AuthenticationDialog.this.mContext, msg);
                        }
                    });
        }
    }

    /**
     * Forced-mode close. The first tap that ClickGuard.isAllowed(2000L) refuses only shows a
     * warning toast; an allowed tap resets the guard and logs the user out.
     */
    private void logoutAndClose() {
        if (!ClickGuard.isAllowed(2000L)) {
            ToastUtils.toastShow(getActivity(), "游戏强制实名认证，再关闭将会注销游戏");
            return;
        } else {
            ClickGuard.reset();
        }

        // Reports logout through BeSdk.onResult and stores isautologin as false in preferences.
        BeSdk.getInstance().onResult(8, "logout success");
        SPUtils.put(BeSdk.getInstance().getApplication(), "isautologin", false);

        // Cleared before dismissing; onDismiss resets it as well.
        logoutAfterClose = false;
        if (ControlCenter.getInstance().getAuthCallback() != null) {
            ControlCenter.getInstance().getAuthCallback().onFail();
        }
        dismissAllowingStateLoss();
        // Also closes the account and user-center dialogs, found by their tags, so none of them
        // stays open after logout.
        FragmentManager fragmentManager = getFragmentManager();
        AccountDialog accountDialog = (AccountDialog) fragmentManager.findFragmentByTag("accountDialog");
        if (accountDialog != null) {
            accountDialog.dismissAllowingStateLoss();
        }
        UserCenterDialog userCenterDialog = (UserCenterDialog) fragmentManager.findFragmentByTag("userCenterDialog");
        if (userCenterDialog != null) {
            userCenterDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        logoutAfterClose = false;
        canClose = true;
        shown = false;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_authentication";
    }

    /**
     * @param idNum 身份证号
     * @return 0：年龄；1：性别（第17位为奇数时为1，偶数时为2）
     */
    private String[] parseIdCard(String idNum) {
        String age = "";//年龄
        String sex = "";//性别
        //获取当前时间
        Calendar cal = new GregorianCalendar(TimeZone.getDefault());
        int year = cal.get(Calendar.YEAR);
        //判断是否为15位或18位身份证
        if (idNum.matches("^\\d{15}$|^\\d{17}[\\dxX]$")) {
            //18位身份证
            if (18 == idNum.length()) {
                // For 18 digits, group 1 is the four-digit birth year at positions 7–10 and group
                // 2 is the 17th digit. Age is the current year minus that birth year.
                Pattern pat = Pattern.compile("\\d{6}(\\d{4})\\d{6}(\\d{1})[\\dxX]{1}");
                Matcher mat = pat.matcher(idNum);
                if (mat.matches()) {
                    age = String.valueOf(year - Integer.parseInt(mat.group(1)));
                    sex = String.valueOf(Integer.parseInt(mat.group(2)) % 2);
                }
                //15位身份证
            } else if (15 == idNum.length()) {
                // For 15 digits, group 1 is the two-digit year at positions 7–8 and group 2 is the
                // last digit.
                Pattern pat = Pattern.compile("\\d{6}(\\d{2})\\d{6}(\\d{1})");
                Matcher mat = pat.matcher(idNum);
                if (mat.matches()) {
                    // 两位年份大于20时按19xx年计算
                    int ageNumber = Integer.parseInt(mat.group(1)) + 2000;
                    // Examples: 20 gives 2020 and stays; 21 gives 2021, which exceeds 2020 and
                    // becomes 1921.
                    if (ageNumber > 2020) {
                        ageNumber -= 100;
                    }
                    age = String.valueOf(year - ageNumber);
                    sex = String.valueOf(Integer.parseInt(mat.group(2)) % 2);
                }
            }
        }
        // An even digit gives "0" from the modulo, which becomes "2". An empty sex from a
        // non-matching number stays "".
        if ("0".equals(sex)) {
            sex = "2";
        }
        return new String[]{age, sex};
    }
}
