/*
 * Singleton behind the login and payment flows. It reads the account and uid from the session in
 * BaseInfo, loads app id, key and channel into BaseInfo, maps orientation constants, and stores
 * the authentication callback. startPay posts a "pay" request to the login URL. From the returned
 * platform it either opens PayDialog or hands off to PayPlugin. On failure it reports to
 * BeSdk.onPayResult and LogReporter2. Login init is delegated to LoginManager.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.obmenia.AuthenticationCallback;
import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.connect.BuerSdkController;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.plugin.PayPlugin;
import com.obmenia.sdk.dialog.BindingPhoneDialog;
import com.obmenia.sdk.dialog.PayDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.PayTypeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;

/**
 * 发起登录、支付等动作，设置拉取支付类型等主要操作的控制中心(登录平台)
 */
public class ControlCenter {

    private static final String TAG = "TwControlCenter";

    private static ControlCenter instance;
    /**
     * Starts true and is exposed through a getter and setter; nothing in this class reads it.
     */
    private boolean enabled = true;
    /**
     * Set through BeApi.authentication and read back through getAuthCallback.
     */
    private AuthenticationCallback authCallback;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static ControlCenter getInstance() {
        if (null == instance) {
            instance = new ControlCenter();
        }
        return instance;
    }

    /**
     * 获取登录的账号
     *
     * @param context 上下文
     * @return 登录的账号
     */
    public String getAccount(Context context) {
        String account = "";
        // Starts empty so that with no session, or when reading the session throws (for example
        // getInfo returning null), the caller gets "" after the error is logged.
        try {
            if (BaseInfo.gSessionObj != null) {
                account = BaseInfo.gSessionObj.getInfo().getUname();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getAccount:LoginReturn is null");
        }
        return account;
    }


    /**
     * 支付
     *
     * @param activity
     * @param mPayParams
     * @param result                请求订单接口返回的订单参数
     */
    public void startPay(final Activity activity, final PayParams mPayParams, final PayOrderResult result) {
        // 封装支付渠道参数
        HttpUtils.getInstance()
                .post()
                .url(BaseService.getURL_LOGIN())
                .addDo("pay")
                .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                .addParams("platform", BaseInfo.gChannelId)
                .isShowprogressDia(activity, true, "下单成功，正在启动支付")
                .build()
                .execute(new CallBackAdapter<PayTypeResult>(PayTypeResult.class) {
                    // Both the success path and the error path clear isOrdering before doing
                    // anything else.
                    @Override
                    protected void onNext(PayTypeResult data) {
                        BuerSdkController.isOrdering = false;
                        // With no info in the response nothing else happens: no dialog, no plugin
                        // call and no pay result sent to the game.
                        if (data.getInfo() != null) {
                            Log.i("PayType result: " + data.getInfo().getPlatform());
                            // String comparison on the platform: on a Buer channel, or when the
                            // platform is "1", the built-in dialog opens with the discount from
                            // the order result; for example platform "3" on another channel goes
                            // to PayPlugin instead.
                            if (BuerSdkController.isBuerChannel() || data.getInfo().getPlatform().equals("1")) {
                                PayDialog.show(activity, data.getInfo().getPlatform(),result.getInfo().getDiscount());
                            } else {
                                PayPlugin.getInstance().pay(activity, mPayParams);
                            }
                        }
                    }

                    @Override
                    public void onErrorData(int errorcode, String msg, String op, String request) {
                        BuerSdkController.isOrdering = false;

                        // The failure is first passed to the game through BeSdk.onPayResult with
                        // the server message, then logged through LogReporter2 with the error
                        // code, op and request.
                        BeSdk.getInstance().onPayResult(11, msg, mPayParams);
                        LogReporter2.getInstance().report(errorcode, 1, "pay: " + msg, op, request);
                    }
                });
    }

    /**
     * 配置基本信息
     *
     * @param context
     */
    public void initConfig(Context context){
        // getAppId and getChannel return cached BaseInfo values when non-empty, so these
        // assignments may just store the same value again; the app key, by contrast, is re-read
        // from metadata on every call.
        BaseInfo.gAppId = BeApi.getAppId();
        BaseInfo.gAppKey = CommonUtils.getStringFromMateData(context, "BUER_APP_KEY");
        BaseInfo.gChannelId = BeApi.getChannel();
    }

    public void setScreenOrientation(int screenOrientation) {
        // The default covers BeApi.SCREEN_ORIENTATION_AUTO and any unknown value; for example 7
        // ends up as SCREEN_ORIENTATION_SENSOR.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        switch (screenOrientation) {
            case BeApi.SCREEN_ORIENTATION_PORTRAIT:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case BeApi.SCREEN_ORIENTATION_LANDSCAPE:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
        }
        BaseInfo.screenOrientation = orientation;
    }

    /**
     * 执行登录的初始化
     *
     * @param context  上下文
     */
    public void init(Context context, String account, String password, boolean isTest, String channelId, String sessionId) {
        // Only forwards to LoginManager; no state is kept in this class.
        LoginManager.getInstance().init(context, account, password, isTest, channelId, sessionId);
    }

    /**
     * 获取当前登录的用户的id
     *
     * @return 用户的id
     */
    public String getUid() {
        // Stays null when BeSdk has no user; otherwise the uid comes from the session info in
        // BaseInfo.
        String uid = null;
        if (BeSdk.getInstance().getUser() != null) {
            uid = BaseInfo.gSessionObj.getInfo().getUid();
        }
        return uid;
    }

    public AuthenticationCallback getAuthCallback() {
        return authCallback;
    }

    /**
     * 执行登录的初始化，转调 init
     *
     * @param context  上下文
     */
    public void initWithArgs(Context context,
                                    String account,
                                    String password,
                                    boolean isTest,
                                    String channelId,
                                    String sessionId) {
        // Behaves exactly like init; it adds nothing of its own.
        init(context, account, password, isTest, channelId, sessionId);
    }

    /**
     * 显示手机绑定界面
     *
     * @param activity 上下文
     * @param listener 监听
     */
    public void showBindingPhoneDialog(Activity activity, BindingPhoneDialog.BindingPhoneListener listener) {
        // A new dialog is built on every call and shown through the platform FragmentManager under
        // the tag "bindingPhoneDialog".
        BindingPhoneDialog bindingPhone = new BindingPhoneDialog();
        bindingPhone.setListener(listener);
        bindingPhone.show(activity.getFragmentManager(), "bindingPhoneDialog");
    }

    /**
     * A later call replaces the stored callback; passing null clears it.
     */
    public void setAuthenticationCallback(AuthenticationCallback authCallback) {
        this.authCallback = authCallback;
    }
}
