// Stand-in for the Tencent YSDK (outside SDK, sign-in and billing); the static API the game calls.
// Login succeeds at once with a made-up QQ/WX account, remembered until logout, unless a test has
// called setNextLoginFlag (the next login then answers that failure flag). Recharge answers
// UNPAID (cancelled) unless a test has called setRechargePaid(true) (or setRechargeFailed(true):
// a payment error); a paid recharge adds the coins
// to the game-coin balance the pay server stand-in keeps (ChannelApi). Tests play the SDK's other
// notices with notifyLoginLimit / notifyTimeLimit / notifyAntiRegisterWindowClose / notifyWakeup.
package com.tencent.ysdk.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.standin.server.ChannelApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.Map;

public final class YSDKApi {
    private static final String TAG = "YSDKStandIn";
    /** Flag of a login record when nobody is logged in. */
    private static final int FLAG_NO_RECORD = 3100;

    private static UserListener userListener;
    private static AntiAddictListener antiAddictListener;
    private static AntiRegisterWindowCloseListener windowCloseListener;

    /** Current login: platform (0 = nobody) and open id. */
    private static int loginPlatform;
    private static String loginOpenId = "";
    private static WakeupRet pendingWakeup;
    private static boolean rechargePaid;
    private static boolean rechargeFailed;
    private static int nextLoginFlag;

    private YSDKApi() {
    }

    public static void setMainActivity(String activityName) {
        Log.i(TAG, "setMainActivity " + activityName);
    }

    public static void init() {
        Log.i(TAG, "init");
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /** The stand-in has no crash reports to add the game's extras to. */
    public static void setBuglyListener(BuglyListener listener) {
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        windowCloseListener = listener;
    }

    /** Logs in with a made-up account of the platform; the UserListener hears it on the main thread. */
    public static void login(ePlatform platform) {
        if (platform == null || platform == ePlatform.None) {
            return;
        }
        if (nextLoginFlag != 0) {
            final UserLoginRet failed = new UserLoginRet();
            failed.flag = nextLoginFlag;
            failed.msg = "login failed (stand-in)";
            nextLoginFlag = 0;
            postLogin(failed);
            return;
        }
        loginPlatform = platform.val();
        loginOpenId = "standin-" + platform.name().toLowerCase() + "-openid";
        notifyLogin();
    }

    public static void logout() {
        loginPlatform = 0;
        loginOpenId = "";
    }

    /** Fills ret with the current login (flag 0), or with an empty record (flag 3100). */
    public static void getLoginRecord(UserLoginRet ret) {
        if (ret == null) {
            return;
        }
        if (loginPlatform == 0) {
            ret.flag = FLAG_NO_RECORD;
            ret.msg = "no login record";
            ret.platform = 0;
            ret.open_id = "";
            ret.pf = "";
            ret.pf_key = "";
            ret.setTokens("", "", "");
            return;
        }
        String name = ePlatform.getEnum(loginPlatform).name().toLowerCase();
        ret.flag = 0;
        ret.msg = "success";
        ret.platform = loginPlatform;
        ret.open_id = loginOpenId;
        ret.pf = getPf();
        ret.pf_key = getPfKey();
        ret.setTokens("standin-" + name + "-paytoken", "standin-" + name + "-accesstoken",
                "standin-" + name + "-refreshtoken");
    }

    public static String getPf() {
        return loginPlatform == 0 ? "" : "standin-pf-" + ePlatform.getEnum(loginPlatform).name().toLowerCase();
    }

    public static String getPfKey() {
        return loginPlatform == 0 ? "" : "standin-pfkey";
    }

    /**
     * After a wake-up with another account: true = take the account the game was woken with
     * (login notice follows), false = keep the local one. Returns false when there is nothing to
     * switch to.
     */
    public static boolean switchUser(boolean useLaunchUser) {
        WakeupRet wakeup = pendingWakeup;
        pendingWakeup = null;
        if (!useLaunchUser) {
            return loginPlatform != 0;
        }
        if (wakeup == null || wakeup.platform == 0) {
            return false;
        }
        loginPlatform = wakeup.platform;
        loginOpenId = wakeup.open_id;
        notifyLogin();
        return true;
    }

    /** Answers UNPAID (payState 1, cancelled) unless a test has set paid. */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExtInfo, final PayListener listener) {
        Log.i(TAG, "recharge zone=" + zoneId + " value=" + saveValue + " ext=" + ysdkExtInfo);
        final PayRet ret = new PayRet();
        ret.ret = 0;
        if (rechargeFailed) {
            ret.payState = 2;
            ret.msg = "pay error (stand-in)";
        } else if (rechargePaid) {
            ChannelApi.addYsdkBalance(Integer.parseInt(saveValue));
            ret.payState = 0;
            ret.msg = "paid";
        } else {
            ret.payState = 1;
            ret.msg = "not paid (stand-in)";
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.OnPayNotify(ret);
                }
            });
        }
    }

    public static void reportGameRoleInfo(String serverId, String serverName, String roleId, String roleName,
                                          long createTime, long level, long levelUpTime, Map<String, String> extra) {
        Log.i(TAG, "reportGameRoleInfo " + serverId + " " + roleId + " " + level);
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.i(TAG, "reportAntiAddictExecute type=" + (ret == null ? -1 : ret.type));
    }

    public static void setAntiAddictGameStart() {
        Log.i(TAG, "setAntiAddictGameStart");
    }

    public static void setAntiAddictGameEnd() {
        Log.i(TAG, "setAntiAddictGameEnd");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // ---- test controls (only tests call these) ----

    public static void setRechargePaid(boolean paid) {
        rechargePaid = paid;
    }

    /** A failed recharge answers a payment error (payState 2). */
    public static void setRechargeFailed(boolean failed) {
        rechargeFailed = failed;
    }

    /** The next login answers this YSDK flag (e.g. 1001 failed, 1002 cancelled by the user). */
    public static void setNextLoginFlag(int flag) {
        nextLoginFlag = flag;
    }

    public static void notifyLoginLimit(AntiAddictRet ret) {
        if (antiAddictListener != null) {
            antiAddictListener.onLoginLimitNotify(ret);
        }
    }

    public static void notifyTimeLimit(AntiAddictRet ret) {
        if (antiAddictListener != null) {
            antiAddictListener.onTimeLimitNotify(ret);
        }
    }

    public static void notifyAntiRegisterWindowClose() {
        if (windowCloseListener != null) {
            windowCloseListener.onWindowClose();
        }
    }

    /** The game is woken (e.g. from the QQ/WX app); ret.platform/open_id name the waking account. */
    public static void notifyWakeup(WakeupRet ret) {
        pendingWakeup = ret;
        if (userListener != null) {
            userListener.OnWakeupNotify(ret);
        }
    }

    private static void notifyLogin() {
        final UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        postLogin(ret);
    }

    private static void postLogin(final UserLoginRet ret) {
        final UserListener listener = userListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnLoginNotify(ret);
            }
        });
    }
}
