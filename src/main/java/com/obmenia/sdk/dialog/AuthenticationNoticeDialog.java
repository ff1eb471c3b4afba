/*
 * Shows a server-driven notice about real-name verification. openFCM either parses a JSON
 * heartbeat or builds one from BaseData plus AuthenMsg. The private show then drops the request if
 * a notice is already up, the activity is finishing, AuthenticationDialog is open, the user is
 * already verified and a verify/defer button is offered, or the ret code, pop flag, button list or
 * message does not qualify. Otherwise it adds a new instance that carries the heartbeat in its
 * arguments. initView makes the dialog non-cancelable, hides the close icon, and reveals only the
 * buttons the server listed. Clicks are dispatched on view tags. A static isShowing flag, set in
 * show and cleared in onDismiss, keeps notices from stacking.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.AuthenMsg;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.HeartBeat;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationNoticeDialog extends BaseDialogFragment implements View.OnClickListener {

    TextView buer_tv_top_title;// 头部温馨提示标题
    ImageView buer_iv_close_dia;// 关闭按钮
    LinearLayout buer_tv_tips_button;// 按钮布局的父容器

    TextView buer_txt_authentication_content;// 内容
    Button btn_wait_autonym;// 以后再实名
    /**
     * Opens AuthenticationDialog, in forced mode when isForce is set.
     */
    Button btn_autonym;
    /**
     * Logs the user out and closes related SDK dialogs.
     */
    Button btn_submit_logout;
    Button btn_submit_close_dialog;
    /**
     * Static, so it blocks a second notice from any call site until the current one is dismissed.
     */
    private static boolean isShowing = false;
    /**
     * True when the server list offers neither a defer button nor a close button; set in
     * setButtonContent.
     */
    private boolean isForce;

    /**
     * Returns a new dialog without arguments. Such a dialog skips setButtonContent in initView, so
     * it gets no message and no server-chosen buttons.
     */
    public AuthenticationNoticeDialog getInstance(){
        return new AuthenticationNoticeDialog();
    }


    @Override
    public void initView(View view) {
        // The dialog cannot be cancelled, and the close icon is hidden below, so only the buttons
        // can close it.
        setCancelable(false);
        buer_tv_top_title = view.findViewById(RUtils.addRInfo(getActivity(),"id", "buer_tv_top_title"));
        buer_tv_top_title.setText("温馨提示");

        buer_txt_authentication_content = view.findViewById(RUtils.addRInfo(getActivity(),"id", "buer_txt_authentication_content"));
        if (buer_txt_authentication_content != null) {
            buer_txt_authentication_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        buer_tv_tips_button = view.findViewById(RUtils.addRInfo(getActivity(),"id", "buer_tv_tips_button"));
        buer_iv_close_dia = view.findViewById(RUtils.addRInfo(getActivity(),"id", "buer_iv_close_dia"));
        buer_iv_close_dia.setVisibility(View.INVISIBLE);
        btn_wait_autonym = view.findViewById(RUtils.addRInfo(getActivity(),"id", "btn_wait_autonym"));
        btn_autonym = view.findViewById(RUtils.addRInfo(getActivity(),"id", "btn_autonym"));
        btn_submit_logout = view.findViewById(RUtils.addRInfo(getActivity(),"id", "btn_submit_logout"));
        btn_submit_close_dialog = view.findViewById(RUtils.addRInfo(getActivity(),"id", "btn_submit_close_dialog"));
        // The tags equal the strings the server lists in sm_buttons and the cases onClick switches
        // on.
        btn_wait_autonym.setTag("btn_wait_autonym");
        btn_autonym.setTag("btn_autonym");
        btn_submit_logout.setTag("btn_submit_logout");
        btn_submit_close_dialog.setTag("btn_submit_close_dialog");

        btn_wait_autonym.setOnClickListener(this);
        btn_autonym.setOnClickListener(this);
        btn_submit_logout.setOnClickListener(this);
        btn_submit_close_dialog.setOnClickListener(this);
        if (getArguments() != null) {
            // The heartbeat is put under this key by show.
            HeartBeat heart = (HeartBeat) getArguments().getSerializable("heartBeat");
            setButtonContent(heart.getInfo().getSm_buttons(), heart.getInfo().getSm_message());
        }
    }

    
    /**
     * Hides all four buttons.
     */
    private void reSetButton() {
        btn_wait_autonym.setVisibility(View.GONE);
        btn_autonym.setVisibility(View.GONE);
        btn_submit_logout.setVisibility(View.GONE);
        btn_submit_close_dialog.setVisibility(View.GONE);
    }
    

    @Override
    public void onClick(View v) {
        // All four listeners are on views tagged in initView, so the tag is a String; other tags
        // fall through and do nothing.
        switch ((String) v.getTag()) {

            case "btn_wait_autonym":
                dismissAllowingStateLoss();
                break;
            case "btn_autonym":
                AuthenticationDialog dialog = new AuthenticationDialog();
                if (dialog.isAdded() && dialog.isVisible() && getFragmentManager().findFragmentByTag("authenticationDialog") != null) {
                    // already showing so adjust
                    // set whether closing it logs out
                    if (!isForce) {
                        dialog.disableForce();
                    } else {
                        dialog.enableForce();
                    }
                    // hide itself
                    dismissAllowingStateLoss();

                    return;
                }
                // When isForce is set, the arguments put AuthenticationDialog into forced mode:
                // closing logs the user out and it cannot be cancelled. Otherwise the empty bundle
                // gives logoutAfterClose false and canClose true.
                Bundle bundle = new Bundle();
                if (isForce) {
                    bundle.putBoolean("logoutAfterClose", true);
                    bundle.putBoolean("canClose", false);
                }
                dialog.setArguments(bundle);
                // Uses the tag that the logout branch looks up. AuthenticationDialog.show also
                // sets its static shown flag, which blocks further notices.
                dialog.show(getFragmentManager(), "authenticationDialog");
                dismissAllowingStateLoss();
                break;
            case "btn_submit_logout":
                // The same logout steps as AuthenticationDialog.logoutAndClose, but without the
                // ClickGuard second-tap check.
                BeSdk.getInstance().onResult(8, "logout success");
                SPUtils.put(BeSdk.getInstance().getApplication(), "isautologin", false);
                if (ControlCenter.getInstance().getAuthCallback() != null) {
                    ControlCenter.getInstance().getAuthCallback().onFail();
                }
                // 关闭当前窗口
                dismissAllowingStateLoss();
                // Also closes an open verification dialog, so the user is not left verifying after
                // logout.
                DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag("authenticationDialog");
                if (fragment != null) {
                    fragment.dismissAllowingStateLoss();
                }
                FragmentManager fragmentManager = getFragmentManager();
                AccountDialog accountDialog = (AccountDialog) fragmentManager.findFragmentByTag("accountDialog");
                if (accountDialog != null) {
                    accountDialog.dismissAllowingStateLoss();
                }
                UserCenterDialog userCenterDialog = (UserCenterDialog) fragmentManager.findFragmentByTag("userCenterDialog");
                if (userCenterDialog != null) {
                    userCenterDialog.dismissAllowingStateLoss();
                }
                break;
            case "btn_submit_close_dialog":
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing isShowing lets the next heartbeat open a new notice.
        isShowing = false;
        isForce = false;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_account_authenticationnotice_n";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * 判断是否弹出FCM弹窗
     * @param heartMsg 心跳数据
     * @return 数据为空、解析失败、无 info 或 use_heart 为 1 时返回 true
     */
    public static boolean openFCM(Activity activity, String heartMsg) {
        // show runs before the return value is computed, so the result does not depend on whether
        // a notice appeared.
        if (!TextUtils.isEmpty(heartMsg)) {
            try {
                HeartBeat heartBeat = JsonUtils.fromJson(heartMsg, HeartBeat.class);
                show(activity, heartBeat);
                return heartBeat.getInfo() == null || heartBeat.getInfo().getUse_heart() == 1;
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure, or any exception thrown while showing, is treated like missing
                // data and returns true.
                return true;
            }

        }
        return true;
    }

    /**
     * 判断是否弹出FCM弹窗
     * @param baseData 返回数据
     * @param authenMsg 实名提示数据
     */
    public static <T extends BaseData, D extends AuthenMsg> void  openFCM(Activity activity, T baseData, D authenMsg) {
        // With either input null, nothing is shown.
        if (baseData == null||authenMsg==null) {
            return;
        }
        HeartBeat heartBeat =  makeHeartBeat(baseData,authenMsg);
        show(activity, heartBeat);


    }

    /**
     * Only ret, msg, is_sm_pop, sm_message and sm_buttons are set here; the AuthenMsg fields
     * become the heartbeat's info.
     */
    private static <T extends BaseData, D extends AuthenMsg> HeartBeat makeHeartBeat(T baseData, D authenMsg) {
        HeartBeat mHeartBeat = new HeartBeat();
        mHeartBeat.setRet(baseData.getRet());
        mHeartBeat.setMsg(baseData.getMsg());

        HeartBeat.InfoBean infoBean = new HeartBeat.InfoBean();
        infoBean.setIs_sm_pop(authenMsg.getIs_sm_pop());
        infoBean.setSm_message(authenMsg.getSm_message());
        infoBean.setSm_buttons(authenMsg.getSm_buttons());
        mHeartBeat.setInfo(infoBean);
        return mHeartBeat;
    }

    private static void show(Activity activity, HeartBeat heartBeat) {
        // These cheap null and state checks come first so that the later checks can dereference
        // heartBeat.getInfo().
        if (isShowing ||
                heartBeat == null ||
                activity == null ||
                activity.isFinishing() ||
                heartBeat.getInfo() == null
                || AuthenticationDialog.isShown()
        ) {
            return;
        }
        // 实名
        if (BaseInfo.gSessionObj !=null && BaseInfo.gSessionObj.getInfo() !=null) {
            // A verified user skips a notice offering verify or defer, but a notice with only
            // logout or close buttons still passes this check.
            if (BaseInfo.gSessionObj.getInfo().getFcm() == 1) {
                // 已实名时不再弹出实名相关提示
                if (heartBeat.getInfo().getSm_buttons() != null
                        && (heartBeat.getInfo().getSm_buttons().contains("btn_autonym")
                        || heartBeat.getInfo().getSm_buttons().contains("btn_wait_autonym"))
                ) {
                    return;
                }
            }
        }


        // Only ret values 100002 and 1 can open a notice.
        if ((heartBeat.getRet() != 100002 && heartBeat.getRet() != 1)) {
            return;
        }

        // The notice also needs is_sm_pop equal to 1, at least one button tag and a non-empty
        // message.
        if (heartBeat.getInfo().getIs_sm_pop() != 1 ||
                heartBeat.getInfo().getSm_buttons() == null ||
                heartBeat.getInfo().getSm_buttons().size() <= 0 ||
                TextUtils.isEmpty(heartBeat.getInfo().getSm_message())) {
            return;
        }
        // Set before the transaction, which is committed later, so a second call arriving before
        // the dialog attaches is rejected.
        isShowing = true;
        AuthenticationNoticeDialog noticeDialog = new AuthenticationNoticeDialog();
        Log.i("新创建authenticationNoticeDialogn");
        Bundle bundle = new Bundle();
        bundle.putSerializable("heartBeat",heartBeat);
        noticeDialog.setArguments(bundle);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        // Added without a container view, and with commitAllowingStateLoss, so the add does not
        // throw if the activity state was already saved.
        ft.add(noticeDialog, "authenticationNoticeDialog").commitAllowingStateLoss();

    }

    /**
     * @param sm_buttons 要显示的按钮标签列表
     * @param sm_message 显示内容
     */
    private void setButtonContent(List<String> sm_buttons,String sm_message){
        // With an empty list, isForce keeps its default of false and no button is revealed.
        if (sm_buttons.size() > 0){
            // Examples: ["btn_autonym","btn_submit_logout"] gives isForce true;
            // ["btn_autonym","btn_wait_autonym"] gives false. Unknown tags in the list are ignored
            // by the loop.
            if (sm_buttons.contains("btn_wait_autonym") || sm_buttons.contains("btn_submit_close_dialog")) {
                isForce = false;
            } else {
                isForce = true;
            }
            for (String button : sm_buttons) {
                if (button.equals("btn_wait_autonym")){
                    btn_wait_autonym.setVisibility(View.VISIBLE);
                } else if (button.equals("btn_autonym")) {
                    btn_autonym.setVisibility(View.VISIBLE);
                } else if (button.equals("btn_submit_logout")) {
                    btn_submit_logout.setVisibility(View.VISIBLE);
                } else if (button.equals("btn_submit_close_dialog")) {
                    btn_submit_close_dialog.setVisibility(View.VISIBLE);
                }
            }
        }
        // With an empty message, the layout's own text is left in place.
        if (!TextUtils.isEmpty(sm_message)){
            buer_txt_authentication_content.setText(sm_message);

        }
    }


    /**
     * Builds a sample heartbeat with ret 1, pop flag 1, a message, and the defer and close
     * buttons. It would pass show's ret, pop, button and message checks and produce isForce false.
     */
    private HeartBeat test(){
        HeartBeat mHeartBeat = new HeartBeat();
        mHeartBeat.setRet(1);
        mHeartBeat.setMsg("測試非強制信息");

        HeartBeat.InfoBean infoBean = new HeartBeat.InfoBean();
        infoBean.setIs_sm_pop(1);

        List<String> sm_buttons = new ArrayList<>();
        sm_buttons.add("btn_wait_autonym");// 以后再实名
        sm_buttons.add("btn_submit_close_dialog");// 关闭
        infoBean.setSm_buttons(sm_buttons);

        infoBean.setSm_message("測試內容測試內容測試內容測試內容測試內容測試內容測試內容");
        mHeartBeat.setInfo(infoBean);

        mHeartBeat.setRet(1);

        return mHeartBeat;
    }
}
