/*
 * Connects a game's Activity to the SDK. init waits for an OAID, then initSdk checks app
 * parameters, installs sdkListener on BeSdk, collects the device environment, reports activation
 * and starts the pay-query worker. Login, pay, exit and logout each branch on isBuerChannel() and
 * on loginPlatform (set by login or fetchLoginType), choosing either the SDK's own flow or
 * UserPlugin. Results come back through sdkListener, whose switch maps numeric codes onto the
 * game's SDKCallBack and feeds LogReporter2. The lifecycle methods forward to BeSdk and
 * LogReporter2, and onPause/onResume keep currentActivity pointing at the latest Activity for
 * dialogs and the float window.
 */
package com.obmenia.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.FloatBallEvent;
import com.obmenia.OAIDObserver;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;
import com.obmenia.plugin.UserPlugin;
import com.obmenia.demo.eventbus.PayResultEvent;
import com.obmenia.SdkResultListener;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.LoginManager;
import com.obmenia.sdk.dialog.AuthenticationNoticeDialog;
import com.obmenia.sdk.dialog.ExitDialog;
import com.obmenia.sdk.dialog.GiftBagDialog;
import com.obmenia.sdk.dialog.NoticeBeforeLoginDialog;
import com.obmenia.sdk.floatView.DraggableFloatWindow;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginType;
import com.obmenia.sdk.model.NewsResult;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.ReportResult;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.http.PostFormBuilder;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.permission.ProtocolGuideline;
import com.obmenia.sdk.service.PayQueryThread;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.ClickGuard;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.DesUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.utils.floatball.FloatBallManager;
import com.obmenia.sdk.versionupdates.VersionUpdateChecker;
import com.obmenia.sdk.widget.LoadingDialog;
import com.u2020.sdk.env.Tattoo;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class BuerSdkController {

    /**
     * Set to true only in sdkListener's code-1 branch, before the game's onInitResult is called,
     * so it is already true when the game is notified.
     */
    public static volatile boolean isInitialized;
    /**
     * Guards pay() against a second order while one is in flight; in this class only the order
     * request's onError sets it back to false.
     */
    public static volatile boolean isOrdering;
    /**
     * Lazily created by getInstance without synchronization, so every caller shares the same
     * controller, its loginPlatform and its currentActivity.
     */
    private static BuerSdkController instance;
    @Deprecated
    private Activity currentActivity;
    private SDKCallBack callBack;
    /**
     * Compared with loginPlatform in exit and logout: only when loginPlatform equals "0" and the
     * channel is not the buer one do those calls go to UserPlugin.
     */
    private final String thirdPlatformCode = "0";
    private final String buerPlatformCode = "1";
    /**
     * Starts as the third-party code; login() overwrites it with "1" on the buer channel, and
     * fetchLoginType overwrites it with the platform the server returns.
     */
    private String loginPlatform = "0";
    /**
     * Counts every call to init, including calls that are ignored; with maxInitAttempts of 3, the
     * fourth and later calls register no OAID observer.
     */
    private AtomicInteger initCount = new AtomicInteger(0);
    private final int maxInitAttempts = 3;
    /**
     * Holds the copy of the last successfully ordered PayParams, with the order ID and notify URL
     * filled in by pay()'s onNext.
     */
    private volatile PayParams payParams;
    private PayQueryThread worker;

    /**
     * Never returns null: before any order succeeds it creates and keeps an empty PayParams.
     */
    public PayParams getPayParams() {
        if (payParams == null) {
            payParams = new PayParams();
        }
        return payParams;
    }

    public static BuerSdkController getInstance() {
        if (instance == null) {
            instance = new BuerSdkController();
        }
        return instance;
    }

    /**
     * The worker thread is created lazily under the name "BeWorker"; initSdk starts it, and
     * reportExtraData uses it to check gifts.
     */
    public PayQueryThread getWorker() {
        if (worker == null) {
            worker = new PayQueryThread("BeWorker");
        }
        return worker;
    }

    /**
     * True only on the buer channel, for result codes 10, 33 or 11, while Constants.ISPAYCALLBACK
     * is set; onPayResult uses it to drop a second result after one has already reached the game.
     */
    @Deprecated
    private boolean isPayCallbackPending(int code) {
        return isBuerChannel() && (code == 10 || code == 33 || code == 11) && Constants.ISPAYCALLBACK;
    }

    /**
     * Example: the first three calls each register an observer (the counts go 1, 2, 3 and each is
     * <= 3); a fourth call makes the count 4 and does nothing. Initialization itself runs later,
     * when the observer receives an OAID.
     */
    public void init(final Activity activity, final Bundle bundle, final SDKCallBack sdkCallBack) {
        if (initCount.incrementAndGet() <= maxInitAttempts) {
            BeApi.registerOAIDObserver(activity, new OAIDObserver() {
                public void valid(String oaid) {
                    // The OAID is stored globally before initSdk runs, so requests made during
                    // init can read it.
                    BaseInfo.gOAId = oaid;
                    // The observer may fire on another thread, so initSdk is posted to the UI
                    // thread; it shows dialogs and touches the Activity.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            initSdk(activity, bundle, sdkCallBack);
                        }
                    });
                }
            });
        }
    }

    /**
     * 初始化SDK
     */
    private void initSdk(Activity activity, Bundle bundle, SDKCallBack sdkCallBack) {
        // Validation only shows a blocking dialog; the steps below still run even when parameters
        // are missing.
        checkAppParams(activity);
        this.currentActivity = activity;
        this.callBack = sdkCallBack;

        // Installs sdkListener, whose switch turns result codes into calls on the game's callBack;
        // callBack has to be assigned first, which the line above does.
        BeSdk.getInstance().setSDKListener(sdkListener);

        collectDeviceEnv(activity);

        //激活游戏
        activateGame(activity);
        // On the buer channel the SDK reports init success itself through onResult(1), which
        // reaches sdkListener's code-1 branch; other channels hand init to initThird.
        registerFloatViewListener(activity);

        if (!isBuerChannel()) {
            Log.i("mLoginPlatformFlag is third");
            BeSdk.getInstance().initThird(activity);
        } else {
            Log.i("mLoginPlatformFlag is buer");
            BeSdk.getInstance().onResult(1, "init success");
        }
        LogReporter2.getInstance().init(activity);
        VersionUpdateChecker.getInstance().check(currentActivity);
        // Starts the worker and then gives it the Activity through a WeakReference, so the worker
        // does not keep a destroyed Activity reachable.
        getWorker().start();
        getWorker().setActivity(new WeakReference<>(activity));
    }

    private void registerFloatViewListener(Activity activity) {
        // Float-ball events go to LoginManager with the Activity that was used at init; closing
        // the ball resets the manager for that Activity.
        FloatBallManager.getInstance().register(activity, new FloatBallManager.Listener() {
            @Override
            public void onEvent(FloatBallEvent event) {
                Log.i(event.getDescription());
                LoginManager.getInstance().handleFloatBallEvent(activity, event);
            }

            @Override
            public void onClose(FloatBallEvent event) {
                FloatBallManager.getInstance().reset(activity);
            }
        });
    }

    /**
     * 初始化SDK检查参数
     */
    private void checkAppParams(Activity activity) {
        String appId = BeApi.getAppId();
        String appKey = CommonUtils.getStringFromMateData(activity, "BUER_APP_KEY");
        // An appId that is empty or equal to "1000", or an app key missing from the manifest
        // meta-data, counts as incomplete parameters.
        if (TextUtils.isEmpty(appId) || "1000".equals(appId) || TextUtils.isEmpty(appKey)) {
            // appid 或 appkey 缺失
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("ERROR : 参数不全");
            builder.setMessage("appid : " + appId + "\nappkey : " + appKey);
            // The dialog cannot be cancelled; its only button finishes the Activity.
            builder.setCancelable(false);
            builder.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            builder.show();
        } else {
            Log.i("\nappid : " + appId
                    + "\nappkey : " + appKey
                    + "\nagentid : " + CommonUtils.getAgentId(activity)
                    + "\nsiteid :" + CommonUtils.getSiteId(activity));
        }
    }

    /**
     * Asks the server for a notice and shows NoticeBeforeLoginDialog with the returned URL only
     * when info is present and show equals 1; any other response is only logged. Both login paths
     * pass an empty userId.
     */
    private void requestNotice(final Activity activity, final String userId) {
        HttpUtils.getInstance().postBASE_URL().addDo("news")
                .addParams("device_id", CommonUtils.getDeviceParams(activity))
                .addParams("uname", userId)
                .build().execute(new CallBackAdapter<NewsResult>(NewsResult.class) {
            @Override
            protected void onNext(NewsResult result) {
                if (result.getInfo() == null || result.getInfo().getShow() != 1) {
                    Log.e("after login no news");
                } else {
                    new NoticeBeforeLoginDialog().show(activity.getFragmentManager(), result.getInfo().getUrl());
                }
            }
        });
    }

    /**
     * Activation is sent until it succeeds once: the "jihuo" preference flag is stored only after
     * the server answers success == 1, so a failed or rejected request is retried on the next
     * init.
     */
    private void activateGame(final Activity activity) {
        boolean flag = (boolean) SPUtils.get(activity, "jihuo", false);
        if (!flag) {
            Log.e("jh");
            String rootString = "";
            // If building or encrypting the payload throws, rootString stays empty and the request
            // is still sent without des_data content.
            try {
                JSONObject obj = new JSONObject();
                obj.put("root", Tattoo.b());
                rootString = URLEncoder.encode(DesUtils.encrypt(obj.toString()), "utf-8");
            } catch (Exception e) {
                Log.e(e.getMessage());
            }

            long time = SDKParams.getCurrentTime();
            HttpUtils.getInstance().postJH_URL()
                    .addParams("ref", "")
                    .addParams("referer", "")
                    .addParams("uid", CommonUtils.getAgentId(activity))
                    .addParams("gid", BaseInfo.gAppId)
                    .addParams("aid", "")
                    .addParams("sid", CommonUtils.getSiteId(activity))
                    .addParams("type", "")
                    .addParams("step", "3")
                    .addParams("rand", "")
                    .addParams("cplaceid", "")
                    .addParams("time", "" + time)
                    .addParams("sign", MD5.getMD5String(BaseInfo.gAppId + time + "SIGN_SALT_PLACEHOLDER"))
                    .addParams("platform", BaseInfo.gChannelId)
                    .addParams("des_data", rootString)
                    .build().execute(
                    new CallBackAdapter<ReportResult>(ReportResult.class) {
                        @Override
                        protected void onNext(ReportResult result) {
                            // Activation event "9" is reported once, on the first success; every
                            // later init takes the else branch at the bottom and reports "10".
                            if (result.getInfo() != null && result.getInfo().getSuccess() == 1) {
                                Log.e("jh suc");
                                SPUtils.put(activity, "jihuo", true);
                                LogReporter2.getInstance().reportActivation("9");
                            } else {
                                Log.e("jh already");
                            }
                        }

                        @Override
                        protected void onError(int errorCode, String msg, String responseData) {
                            super.onError(errorCode, msg, responseData);
                            //激活失败检查此方法
                            ProtocolGuideline.requestMiUINetworkCompatApi31(activity,false,null);

                        }

                        @Override
                        public void onErrorData(int code, String errorMsg, String requestData, String responseData) {
                            super.onErrorData(code, errorMsg, requestData, responseData);
                            LogReporter2.getInstance().reportError(code, 1, "activateGame: " + errorMsg, requestData, responseData);
                        }
                    }
            );
        } else {
            LogReporter2.getInstance().reportActivation("10");
        }
    }

    /**
     * 收集设备环境信息
     */
    private void collectDeviceEnv(final Context context) {
        try {
            // Any exception thrown while starting environment collection is swallowed, so init
            // continues without BaseInfo.gDes.
            Tattoo.env(context, new Tattoo.CallBack() {
                @Override
                public void onComplete(JSONObject jsonObject) {
                    try {
                        JSONObject obj = new JSONObject();
                        // Normalizes field "a" into "virtual": 1 becomes 0, 2 stays 2, and
                        // anything else (including a missing field, read as 0) becomes 1.
                        int vStatus = jsonObject.optInt("a");
                        if (vStatus == 1) vStatus = 0;
                        else if (vStatus != 2) vStatus = 1;
                        obj.put("virtual", vStatus);
                        obj.put("root", jsonObject.optBoolean("b"));
                        obj.put("cpu", jsonObject.optString("c"));
                        // The JSON is DES-encrypted and URL-encoded into BaseInfo.gDes before
                        // reportEmulator is called; reportEmulator returns at once while gDes is
                        // empty, so this order matters.
                        BaseInfo.gDes = URLEncoder.encode(DesUtils.encrypt(obj.toString()), "utf-8");
                        Log.i("XxBaseInfo.gDes is " + BaseInfo.gDes);
                        reportEmulator(context);
                    } catch (Exception e) {
                        Log.e(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Sends the encrypted environment once per install: "SIMULATOR" is stored in preferences only
     * after a successful response, and later calls return early once it is there.
     */
    private void reportEmulator(final Context context) {
        if (TextUtils.isEmpty(BaseInfo.gDes)) return;
        String sim = "" + SPUtils.get(context, "SIMULATOR", "");
        if (sim.equals("SIMULATOR")) return;
        String signPrefix = "buer#" + BaseInfo.gAppId;
        long time = SDKParams.getCurrentTime();
        // This sign is the MD5 of "buer#" + app ID + time, which differs from the salted sign used
        // by activation and reporting.
        String sign = MD5.getMD5String(signPrefix + time);
        HttpUtils.getInstance().post().url(BaseService.getURL_EMULATOR())
                .addParams("time", "" + time)
                .addParams("des_data", BaseInfo.gDes)
                .addParams("sign", sign)
                .build().execute(new CallBackAdapter<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData t) {
                SPUtils.put(context, "SIMULATOR", "SIMULATOR");
            }
        });
    }

    private void fetchLoginType(final Activity activity) {
        // The toast only warns; the login-type request is still sent when the network is down.
        if (!CommonUtils.isNetWorkAvailable(activity)) {
            ToastUtils.toastShow(activity, "网络异常,请检查连接状态或稍后再试");
        }
        HttpUtils.getInstance().postLOGIN_URL().addDo("login").isShowprogressDia(activity, true, "正在初始化，请稍后")
                .build().execute(new CallBackAdapter<LoginType>(LoginType.class) {
            @Override
            protected void onNext(LoginType t) {
                LoadingDialog.cancelDialogForLoading();
                BuerSdkController.this.requestNotice(activity, "");
                // With no info in the response, loginPlatform keeps its previous value and no
                // login flow starts.
                if (t.getInfo() != null) {
                    loginPlatform = t.getInfo().getPlatform();
                    Log.i("mLoginPlatformFlag is " + loginPlatform);
                    //不二登录
                    if (loginPlatform.equals(buerPlatformCode)) {
                        Log.e("不二登录platform = 1");
                        startLoginFlow(activity, "1");
                    } else {//第三方融合登录
                        Log.e("第三方登录platform = 0");
                        UserPlugin.getInstance().login(activity);
                    }
                }
            }

            @Override
            public void onErrorData(int code, String errorMsg, String requestData, String responseData) {
                super.onErrorData(code, errorMsg, requestData, responseData);
                LogReporter2.getInstance().reportError(code, 1, "getLoginType: " + errorMsg, requestData, responseData);
            }
        });
    }
    /**
     * 用户登录
     *
     *
     * @param activity 周围环境
     */
    public void login(Activity activity) {
        // Calls within 300 ms of the previous one are dropped.
        if (ClickGuard.isFastClick(300L)) {
            Log.e("多次点击，返回...................");
            return;
        }
        // The buer channel skips the server's login-type lookup and fixes loginPlatform to "1",
        // which exit and logout then treat as the SDK's own platform.
        if (isBuerChannel()) {
            requestNotice(activity, "");
            loginPlatform = buerPlatformCode;
            startLoginFlow(activity, "1");
            return;
        }
        fetchLoginType(activity);
    }

    private void startLoginFlow(Activity activity, String loginType) {
        LoginManager.getInstance().login(activity, loginType);
    }

    //可正式方案使用的用户行为数据接口
    public void reportExtraData(final Activity activity, final UserExtraData data) {
        // Third-party channels also receive the data through UserPlugin; on the buer channel,
        // dataType 3 makes the worker check gifts. Either way the SDK's own report below is always
        // sent.
        if (!isBuerChannel()) {
            UserPlugin.getInstance().submitExtraData(data);
        } else {
            if (data.getDataType() == 3) {
                getWorker().checkGifts();
            }
        }
        PostFormBuilder builder = HttpUtils.getInstance().postREPORT_URL();
        // additional_parameters is parsed as JSON and sent re-serialized; invalid JSON is sent as
        // an empty string, and an empty value leaves the parameter out.
        if (!TextUtils.isEmpty(data.getAdditionalParameters())) {
            try {
                JSONObject extensionObj = new JSONObject((data.getAdditionalParameters()));
                builder.addParams("additional_parameters", extensionObj.toString());
            } catch (JSONException e) {
                builder.addParams("additional_parameters", "");
            }
        }
        long time = SDKParams.getCurrentTime();
        builder.addParams("time", "" + time);
        // The sign uses the same time value as the "time" parameter, made from app ID + time + the
        // same fixed string as activation.
        builder.addParams("sign", MD5.getMD5String(BaseInfo.gAppId + time + "SIGN_SALT_PLACEHOLDER"));

        builder.addParams("appid", BaseInfo.gAppId)
                .addParams("userid", BeSdk.getInstance().getUser() == null ? "nologin" : BeSdk.getInstance().getUser().getUserID())
                .addParams("dataType", data.getDataType() + "")
                .addParams("event_type", data.getEventType())
                .addParams("serverID", data.getServerID())
                .addParams("serverName", data.getServerName())
                .addParams("roleID", data.getRoleID())
                .addParams("roleName", data.getRoleName())
                .addParams("roleLevel", data.getRoleLevel())
                .addParams("moneyNum", data.getMoneyNum())
                .addParams("role_create_time", data.getRoleCreateTime() + "")
                .addParams("fight", data.getPower() + "")
                .addParams("role_career", data.getOccupationName())
                .addParams("role_sex", data.getSex())
                .addParams("vip_level", data.getVip() + "")
                .addParams("uname", BeSdk.getInstance().getUser() != null ? "" + BeSdk.getInstance().getUser().getUsername() : "nologin")
                .build().execute(new Callback<ReportResult>(ReportResult.class) {
            // Report failures are ignored; success is only logged.
            @Override
            protected void onError(int errorCode, String msg, String responseData) {
            }

            @Override
            protected void onNext(ReportResult resultJavaBean) {
                if (resultJavaBean.getInfo() != null && resultJavaBean.getInfo().getSuccess() == 1) {
                    Log.i("report suc : " + data.getDataType());
                }
            }
        });
        // The same data also goes to LogReporter2, whatever the outcome of the HTTP report.
        LogReporter2.getInstance().reportExtraData(activity, data);
    }

    /**
     * Takes the logged-in user's ID and name from BeSdk, so it expects a user to be logged in.
     */
    public void pay(final Activity activity, final PayParams params) {
        // Taps within 600 ms are dropped before the network check, and the isOrdering flag then
        // blocks a second order while one is pending.
        if (ClickGuard.isFastClick(600L)) {
            Log.e("多次点击下单，返回...................");
            return;
        }
        if (!CommonUtils.isNetWorkAvailable(activity)) {
            ToastUtils.toastShow(activity, "网络异常,请检查连接状态或稍后再试");
        }
        if (!isOrdering) {
            isOrdering = true;
            String extension = params.getExtension();
            try {
                // The extension is URL-encoded as UTF-8; if encoding throws, the raw string is
                // sent.
                extension = URLEncoder.encode(extension, "utf-8");
            } catch (Exception e) {
            }
            HttpUtils.getInstance().postPay_URL().addParams("op", "get_oi")
                    .addParams("oiM", "" + params.getPrice()).addParams("uri", BeSdk.getInstance().getUser().getUserID())
                    .addParams("urN", BeSdk.getInstance().getUser().getUsername()).addParams("rli", params.getRoleId())
                    .addParams("rlN", params.getRoleName()).addParams("srvrN", params.getServerName())
                    .addParams("server_id", params.getServerId())
                    .addParams("ext", extension)
                    .addParams("prdti", params.getProductId())
                    .addParams("prdtN", params.getProductName())
                    .addParams("prdtD", TextUtils.isEmpty(params.getProductDesc()) ? params.getProductName() : params.getProductDesc())
                    .addParams("lyUri", BaseInfo.gChannelId)
                    .isShowprogressDia(activity, true, "正在获取订单...")
                    .build().execute(new CallBackAdapter<PayOrderResult>(PayOrderResult.class) {
                @Override
                protected void onNext(PayOrderResult resultJavaBean) {
                    // The caller's params are copied before the server's order ID and notify URL
                    // are added, so the game's object is not changed; the copy is kept in
                    // payParams and passed to ControlCenter to start payment.
                    payParams = params.copy();
                    payParams.setOrderID(resultJavaBean.getInfo().getOi());
                    payParams.setPayNotifyUrl(resultJavaBean.getInfo().getNtfUrl());
                    ControlCenter.getInstance().startPay(activity, payParams, resultJavaBean);
                }

                @Override
                protected void onError(int errorCode, String msg, String responseData) {
                    super.onError(errorCode, msg, responseData);
                    // Clearing isOrdering allows a new order, and clearing ISPAYCALLBACK makes
                    // sure the failure result 11 sent just below passes isPayCallbackPending and
                    // reaches the game.
                    isOrdering = false;
                    Constants.ISPAYCALLBACK = false;
                    ToastUtils.toastShow(activity, msg);
                    BeSdk.getInstance().onPayResult(11, msg, params);
                }

                @Override
                public void onErrorData(int code, String errorMsg, String requestData, String responseData) {
                    super.onErrorData(code, errorMsg, requestData, responseData);
                    //下单失败日志
                    LogReporter2.getInstance().reportError(code, 1, "order fail: " + errorMsg, requestData, responseData);
                }

                @Override
                protected void onErrorJavaBean(PayOrderResult resultJavaBean) {
                    // A response parsed into a PayOrderResult that is not an order opens the
                    // authentication notice dialog with that result.
                    AuthenticationNoticeDialog.openFCM(activity, resultJavaBean, resultJavaBean.getInfo());
                }
            });
        } else {
            ToastUtils.toastShow(activity, "订单获取中，请勿重复下单");
        }
    }

    /**
     * 打开游戏中心
     */
    public void startGameCenter() {
        Log.i("startGameCenter");
        // Only third-party channels have a game center; on the buer channel this only logs.
        if (!isBuerChannel()) {
            UserPlugin.getInstance().startGameCenter(BaseInfo.gChannelId);
        }
    }

    /**
     * 二次弹窗退出，打开二次弹窗
     */
    public void exit(Activity activity) {
        Log.i("exit");
        // isThirdExitSupported is always false on the buer channel, so this reduces to: buer
        // channel, or loginPlatform not "0". Only third-party logins on other channels call
        // UserPlugin.exit.
        if ((isBuerChannel() && !isThirdExitSupported()) || !loginPlatform.equals(thirdPlatformCode)) {
            Log.i("onResultExit");
            // The manifest flag chooses between the SDK's exit dialog and reporting exit at once
            // through onResult(34), which sdkListener turns into onExitResult(true). The same flag
            // makes onDestroy end the process.
            boolean isUseBuerExitDialog = CommonUtils.getBooleanFromMateData(BeSdk.getInstance().getApplication(), "BUER_IS_BUER_EXITDIALOG");
            if (isUseBuerExitDialog) {
                LogReporter2.getInstance().reportEvent("630");
                showExitDialog(activity);
            } else {
                BeSdk.getInstance().onResult(34, "exit success");
            }
        } else {
            Log.i("isSupportExit");
            UserPlugin.getInstance().exit();
        }
    }

    /**
     * 退出登录,兼容一二次登陆
     */
    public void logout(final Activity activity) {
        Log.i("logout");
        // Same platform rule as exit: the SDK logs out on its own server and then raises code 8,
        // while third-party logins go to UserPlugin.
        if (isBuerChannel() || !loginPlatform.equals(thirdPlatformCode)) {//自己的退出

            // A missing or finishing Activity makes the SDK path do nothing at all, so no logout
            // result is sent.
            if (activity != null && !activity.isFinishing()) {

                HttpUtils.getInstance().postBASE_URL().addDo("unlogin")
                        .isShowprogressDia(activity, true, "正在注销")
                        .build().execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult t) {
                        // onResult(8) sends the logout through sdkListener's code-8 branch, which
                        // clears the user data too; clearUserData here runs after that.
                        BeSdk.getInstance().onResult(8, "logout success");
                        clearUserData();
                    }
                });
            }
        } else { //第三方注销
            UserPlugin.getInstance().logout();
        }
    }

    private boolean isThirdExitSupported() {
        if (isBuerChannel()) {
            return false;
        }
        return UserPlugin.getInstance().isSupported("exit");
    }

    private void clearUserData() {
        // Blanks the in-memory user's fields instead of dropping the object, so later getUser()
        // calls still return a non-null user whose ID is "".
        if (BeSdk.getInstance().getUser() != null) {
            BeSdk.getInstance().getUser().setUsername("");
            BeSdk.getInstance().getUser().setUserID("");
            BeSdk.getInstance().getUser().setBindPhone(0);
            BeSdk.getInstance().getUser().setSessionId("");
            BeSdk.getInstance().getUser().setToken("");
            BeSdk.getInstance().getUser().setFcm(0);
        }
        // Clears the stored "USER" preference, which onDestroy also clears.
        SPUtils.put(BeSdk.getInstance().getApplication(), "USER", "");
    }

    /**
     * Maps a payment Activity result to a PayResultEvent, but only while
     * Constants.TWPAYDIALOGSHOWING is set and on the buer channel; a null intent posts nothing.
     */
    private void handleTwPayResult(int requestCode, int resultCode, Intent intent) {
        Log.e("requestCode : " + requestCode);
        Log.e("resultCode : " + resultCode);
        //仅在台湾支付弹窗显示时处理
        if (!Constants.TWPAYDIALOGSHOWING) {
            return;
        }
        if (!isBuerChannel()) {
            return;
        }
        String payResultStatu;
        int code;
        String err_msg;
        if (intent == null) {
            Log.i("data == null");
        } else {
            payResultStatu = intent.getStringExtra("resultCode");
            Log.i("requestCode : " + requestCode);
            Log.i("resultCode : " + resultCode);
            Log.i("respCode : " + payResultStatu);
            // The status is read from the "resultCode" extra, falling back to "pay_result" when
            // that is empty.
            if (TextUtils.isEmpty(payResultStatu)) payResultStatu = intent.getStringExtra("pay_result");
            // "success" in any case maps to 10. An empty or missing status, "cancel" in any case,
            // or exactly "NOTPAY" maps to 33; because && binds tighter than ||, the NOTPAY check
            // runs only on non-empty strings. "fail" maps to 11, and anything else, such as
            // "notpay" in lower case, maps to 10033 with an empty message.
            if (!TextUtils.isEmpty(payResultStatu) && payResultStatu.equalsIgnoreCase("success")) {
                //支付成功
                code = 10;
                err_msg = "支付成功";
            } else if (!TextUtils.isEmpty(payResultStatu) && payResultStatu.equalsIgnoreCase("cancel") || TextUtils.isEmpty(payResultStatu) || payResultStatu.equals("NOTPAY")) {
                //取消
                code = 33;
                err_msg = "支付取消";
            } else if (!TextUtils.isEmpty(payResultStatu) && payResultStatu.equalsIgnoreCase("fail")) {
                //失败
                code = 11;
                err_msg = "支付失败";
            } else {
                code = 10033;
                err_msg = "";
            }
            EventBus.getDefault().post(new PayResultEvent(code, err_msg));
        }

    }

    /**
     * 判断是否为不二渠道
     */
    public static boolean isBuerChannel() {
        // The buer channel is the one whose channel string is exactly "1"; most branching in this
        // class depends on it.
        return BeApi.getChannel().equals("1");
    }

    /**
     * SDK 内部生命周期管理方法
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        BeSdk.getInstance().onCreate(activity, savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //台湾渠道处理
        handleTwPayResult(requestCode, resultCode, data);
        BeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        FloatBallManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onStart(Activity activity) {
        BeSdk.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        // onPause and onResume both refresh currentActivity, so dialogs and the float window use
        // the Activity that changed state most recently.
        currentActivity = activity;
        BeSdk.getInstance().onPause(activity);
        LogReporter2.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        currentActivity = activity;
        BeSdk.getInstance().onResume(activity);
        LogReporter2.getInstance().onResume(activity);
    }

    public void onNewIntent(Intent intent) {
        BeSdk.getInstance().onNewIntent(intent);
        LogReporter2.getInstance().onNewIntent(intent);
    }

    public void onStop(Activity activity) {
        BeSdk.getInstance().onStop(activity);
        LogReporter2.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        // A null Activity skips all cleanup, including clearing the stored user.
        if (activity == null) return;
        LoadingDialog.cancelDialogForLoading();
        BeSdk.getInstance().onDestroy(activity);
        SPUtils.put(BeSdk.getInstance().getApplication(), "USER", "");
        LogReporter2.getInstance().onDestroy(activity);
        Log.i("buer sdk onDestroy");
        // Tied to the same manifest flag that selects the SDK exit dialog; System.exit(0) ends the
        // process, so it has to come after every other cleanup step.
        boolean isBuerExit = CommonUtils.getBooleanFromMateData(BeSdk.getInstance().getApplication(), "BUER_IS_BUER_EXITDIALOG");
        if (isBuerExit)
            System.exit(0);

    }

    public void onRestart(Activity activity) {
        BeSdk.getInstance().onRestart(activity);
        LogReporter2.getInstance().onRestart(activity);
    }

    //权限回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        LogReporter2.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        BeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        //引导授权认证
        ProtocolGuideline.requestMiUINetworkCompatApi31(currentActivity,true,null);



    }

    public void onConfigurationChanged(Configuration newConfig) {
        BeSdk.getInstance().onConfigurationChanged(newConfig);
        // On the buer channel, the float window's button is shown again if it is attached, after
        // the configuration change.
        if (isBuerChannel())
            DraggableFloatWindow.getInstance().showButtonIfAttached();
        LogReporter2.getInstance().onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle bundle) {
        BeSdk.getInstance().onSaveInstanceState(bundle);
        LogReporter2.getInstance().onSaveInstanceState(bundle);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        BeSdk.getInstance().onWindowFocusChanged(hasFocus);
    }


    private void showExitDialog(Activity activity) {
        ExitDialog exitDialog = new ExitDialog();
        exitDialog.show(activity.getFragmentManager(), "ExitDialog");
    }

    /**
     * Null context or observer does nothing; any Throwable raised while registering is swallowed,
     * and each value delivered to the inner callback is passed straight to the observer.
     */
    public static void observeOaid(Context context, final OAIDObserver observer) {
        if (context != null && observer != null) {
            try {
                Tattoo.o(context, new Tattoo.O() {
                    public void valid(String oaid) {
                        observer.valid(oaid);
                    }
                });
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 显示礼包通知
     */
    public void showGiftBag(Intent intent) {
        // Returns without showing anything when there is no current Activity or it is finishing,
        // because the dialog needs its FragmentManager.
        if (currentActivity == null || currentActivity.isFinishing()) return;
        new GiftBagDialog().show(currentActivity.getFragmentManager(), "giftBagDialog");
    }

    /**
     * Receives SDK results and maps codes onto callBack: 1 and 2 go to init, 34 to exit, 8 and 37
     * to logout, 36 to extension; other codes are ignored. callBack is set in initSdk before this
     * listener is installed.
     */
    private SdkResultListener sdkListener = new SdkResultListener() {
        @Override
        public void onResult(int code, String message) {
            Log.i("code : " + code + ",message : " + message);
            switch (code) {
                case 1: {//初始化回调
                    isInitialized = true;
                    callBack.onInitResult(code, String.valueOf(message));
                    break;
                }
                case 2: {
                    callBack.onInitResult(code, String.valueOf(message));
                    break;
                }
                case 34:
                    // The exit callback and exit report are wrapped so an exception from the
                    // game's callback is logged and not passed on.
                    try {
                        callBack.onExitResult(true);
                        //退出日志
                        LogReporter2.getInstance().reportExit();
                    } catch (Exception e) {
                        Log.e("退出异常" + e.getMessage());
                    }
                    break;
                case 8: //注销
                    //清除用户信息
                    SPUtils.put(BeSdk.getInstance().getApplication(), "isautologin", false);
                    LogReporter2.getInstance().reportLogout();//注销 监测事件埋点
                    LogReporter2.getInstance().onEventReport(8);
                    DraggableFloatWindow.getInstance().dismissSafely();
                    FloatBallManager.getInstance().reset(BeSdk.getInstance().getApplication());
                    clearUserData();
                    callBack.onLogoutResult(code, String.valueOf(message));
                    break;
                case 36: {
                    callBack.onExtension(new ExtensionBean(BaseInfo.gChannelId, message));
                    break;
                }
                case 37: {
                    callBack.onLogoutResult(code, String.valueOf(message));
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onPayResult(int code, String msg, PayParams params) {
            Log.i("code : " + code + " ,message : " + msg);
            // The first 10, 11 or 33 result sets ISPAYCALLBACK; later ones on the buer channel are
            // dropped until something clears the flag, such as the order-failure path in pay().
            if (isPayCallbackPending(code)) {//正在回调清空不回调
                Log.e("pay not callback,return");
                return;
            }

            switch (code) {
                case 10://成功
                case 11:
                case 33: {
                    Constants.ISPAYCALLBACK = true;
                    // The game gets a copy of params; only success (10) and failure (11) are
                    // reported to LogReporter2 with a success flag, while a cancel (33) is not
                    // reported.
                    callBack.onPayResult(code, msg, params.copy());
                    if (10 == code || 11 == code) {
                        LogReporter2.getInstance().reportPay(params, BaseInfo.PayType, 10 == code);
                    }
                    break;
                }
            }
        }

        @Override
        public void onAuthResult(int code, String msg, SDKUser sdkUser, boolean showDialog) {

            Log.e("onAuthResult code : " + code + ",uid : " + sdkUser.getUserID() + "\nuname : " + sdkUser.getUsername());

            // The game is notified of the login result only when showDialog is true; in that case
            // the float window is first attached to currentActivity if the float ball is enabled.
            if (showDialog) {
                if (FloatBallManager.getInstance().isEnabled()) {
                    DraggableFloatWindow.getInstance().attach(currentActivity);
                }
                Log.e("call back to cp");
                callBack.onLoginResult(code, msg, sdkUser);

            } else {
                Log.e("not call back to cp");
            }

        }


    };


}
