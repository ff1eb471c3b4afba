/*
 * Receives YSDK's user, wake-up, payment, crash-report and anti-addiction callbacks for one
 * activity and turns them into calls on Tsdk and BeSdk. Login results are saved in Tsdk first. A
 * success with nobody logged in then starts the login. Listed failure flags go to BeSdk as a
 * result or as an auth result, depending on whether a user is already logged in. Payment results
 * become payCallback codes or a balance query. A wake-up with a different account asks which
 * account to keep, and anti-addiction notices with ret 0 are passed to
 * YSDKApiManager.executeInstruction.
 */
package com.obmenia.third;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.obmenia.BeSdk;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.utils.ToastUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * A single object listens on all five YSDK interfaces, so every callback shares the one activity
 * used for dialogs, toasts and anti-addiction popups.
 */
public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener, AntiRegisterWindowCloseListener {

    private Activity activity;

    public YSDKCallback(Activity activity) {
        this.activity = activity;
        Log.i("YSDKCallback");
    }

    @Override
    public void OnLoginNotify(final UserLoginRet ret) {
        // A null result is logged and ignored, and nothing is saved to Tsdk.
        if (ret == null) {
            Log.e("ret: is null");
            return;
        }
        Log.e("login notify:" + ret.flag);
        Log.e("OnLoginNotify ret is :" + ret.toString());
        Log.e("state is :" + Tsdk.getInstance().state.ordinal());
        // The result is saved before any flag is checked, so failures also replace the login
        // result held in Tsdk.
        Tsdk.getInstance().setUserLoginRet(ret);
        // 登录过程中需要在内存中保存一份登录信息
        if (ret.flag == 3105) {
            // 特殊处理，直接登出
            Tsdk.getInstance().logout();
            return;
        }
        switch (ret.flag) {
            case 0: {// 登录成功
                Log.e("登陆成功, 读取各种票据 ret : " + ret.toString());
                // Login goes ahead only when Tsdk reports nobody logged in, so a repeated success
                // notice does not log the user in twice.
                if (!Tsdk.getInstance().isLogined()) {
                    // ret is passed to YSDKApi.getLoginRecord before letUserLogin receives the
                    // same object.
                    YSDKApi.getLoginRecord(ret);
                    Tsdk.getInstance().letUserLogin(ret);
                }
                break;
            }
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 3100:
            case 3101: {
                //登录失败
                Log.e("登录失败ret;;;;;flag==" + ret.flag);
                if (1004 == ret.flag) {
                    ToastUtils.toastShow(activity, "尚未安装QQ");
                }
                // When a user is logged in, the failure goes to onResult with 8; otherwise it goes
                // to onAuthResult with 5 and an empty SDKUser. Either way the message is flag and
                // msg joined by ';', so flag 1004 with msg "x" gives "1004;x".
                if (Tsdk.getInstance().isLogined()) {
                    BeSdk.getInstance().onResult(8, ret.flag + ";" + ret.msg);
                } else {
                    BeSdk.getInstance().onAuthResult(5, ret.flag + ";" + ret.msg, new SDKUser(), true);
                }
                break;
            }
            case 3103: {
                //没实名认证，去实名认证
                if (Tsdk.getInstance().isLogined()) {
                    // This calls YSDKApi.logout directly rather than Tsdk.logout, and it only runs
                    // while a user is logged in; otherwise flag 3103 is ignored.
                    YSDKApi.logout();
                    ToastUtils.toastShow(activity, "请实名验证");
                }
                break;
            }
            case 3105: {
                if (Tsdk.getInstance().isLogined())
                    Tsdk.getInstance().logout();
                break;
            }
            default:
                // Any unlisted flag logs out of YSDK without telling BeSdk.
                YSDKApi.logout();
                break;
        }
    }

    /**
     * Relation results are ignored.
     */
    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {

    }

    @Override
    public void OnPayNotify(PayRet ret) {
        if (ret == null) {
            Log.e("ret: is null");
            return;
        }
        Log.i("ret.payState = " + ret.payState + "ret.ret =" + ret.ret + "ret.RET_SUCC =0ret.PAYSTATE_PAYERROR =2");
        // ret.ret picks which field decides the outcome: when it is 0 payState is read, otherwise
        // flag is. For example, ret 0 with payState 1 and a non-zero ret with flag 4001 both
        // report 33 "支付取消".
        if (ret.ret == 0) {
            switch (ret.payState) {
                case 0:
                    Log.e("pay success. now to req charge to u8server");
                    //查询余额
                    Tsdk.getInstance().payByBalance();
                    break;
                case 2:
                    Tsdk.getInstance().payCallback(11, "pay failed:" + ret.msg);
                    break;
                case 1:
                    Tsdk.getInstance().payCallback(33, "支付取消");
                    break;
                // Any other payState with ret 0 produces no callback at all.
                default:
                    break;
            }
        } else {
            switch (ret.flag) {
                case 4002:
                    Tsdk.getInstance().payCallback(11, "支付失败，参数错误" + ret.toString());
                    break;
                case 3100:
                    // Flag 3100 is sent to BeSdk.onResult with 8 instead of payCallback, the same
                    // call showDiffLogin makes when switchUser fails.
                    BeSdk.getInstance().onResult(8, "logout success");
                    break;
                case 4001:
                    Tsdk.getInstance().payCallback(33, "支付取消");
                    break;
                default:
                    // Any other flag is reported as failure code 11 with the whole result's
                    // toString appended.
                    Tsdk.getInstance().payCallback(11, "支付异常" + ret.toString());
                    break;
            }
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        Log.i("OnWakeupNotify ret = " + ret.flag);
        // Flags 0 and 3302 leave the session as it is, 3303 asks which account to use, and 3301 or
        // any other flag logs out of YSDK.
        switch (ret.flag) {
            case 0:
            case 3302:
                break;
            case 3303:
                showDiffLogin();
                break;
            case 3301:
            default:
                YSDKApi.logout();
                break;
        }
    }

    public void showDiffLogin() {
        // The dialog keeps the default cancelable setting, so pressing back closes it without
        // choosing an account or calling switchUser.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("异账号提示");
        builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
        builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.toastShow(activity, "选择使用本地账号");
                // false keeps the local account; when switchUser returns false, BeSdk is told
                // through onResult with 8.
                if (!YSDKApi.switchUser(false)) {
                    BeSdk.getInstance().onResult(8, "logout success");
                }
            }
        });
        builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(activity, "选择使用拉起账号", Toast.LENGTH_LONG).show();
                // true takes the account that launched the app, with the same onResult fallback
                // when the switch returns false.
                if (!YSDKApi.switchUser(true)) {
                    BeSdk.getInstance().onResult(8, "logout success");
                }
            }
        });

        builder.show();
    }


    /**
     * No extra message or data is attached to crash reports; both hooks return null.
     */
    @Override
    public String OnCrashExtMessageNotify() {
        return null;
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        return null;
    }


    @Override
    public void onLoginLimitNotify(AntiAddictRet data) {
        // Only a notice with ret 0 reaches executeInstruction; any other notice is dropped without
        // being shown or reported.
        if (0 == data.ret) {
            // 返回码OK 之后才执行
            switch (data.ruleFamily) {
                case "xg_alltime_noplaytime":
                    //全时间段无法游戏
                    break;
                case "xg_holiday_tip":
                    //节假日提示时间
                    break;
                case "xg_holiday_noplay":
                    //节假日无法游戏时间
                    break;
                case "xg_work_tip":
                    //工作日提示时间
                    break;
                case "xg_work_noplay":
                    //工作日无法游戏时间
                    break;
                case "xg_guset":
                    break;
            }
            // What is shown depends only on data.type and data.modal inside executeInstruction.
            YSDKApiManager.executeInstruction(activity, data);
        }
    }

    //限时弹窗指令回调
    @Override
    public void onTimeLimitNotify(AntiAddictRet data) {
        // Time-limit notices are handled exactly like login-limit notices.
        if (0 == data.ret) {
            // 返回码OK 之后才执行
            switch (data.ruleFamily) {
                case "xg_alltime_noplaytime":
                    //全时间段无法游戏
                    break;
                case "xg_holiday_tip":
                    //节假日提示时间
                    break;
                case "xg_holiday_noplay":
                    //节假日无法游戏时间
                    break;
                case "xg_work_tip":
                    //工作日提示时间
                    break;
                case "xg_work_noplay":
                    //工作日无法游戏时间
                    break;
                case "xg_guset":
                    break;
            }
            YSDKApiManager.executeInstruction(activity, data);
        }
    }

    @Override
    public void onWindowClose() {
        Log.e("onWindowClose: 请重新登录游戏");
        // Closing the anti-addiction registration window calls Tsdk.startLoginChooseActivity and
        // nothing else.
        Tsdk.getInstance().startLoginChooseActivity();
    }
}
