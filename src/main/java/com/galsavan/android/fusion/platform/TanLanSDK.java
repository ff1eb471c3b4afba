/*
 * Adapts the BeApi SDK to FusionSDK as a lazily created singleton. Game calls such as initialize,
 * login, pay, logout, exit and submitExtraData become BeApi calls, and mSdkListener turns BeApi's
 * numeric callback codes into FusionSDK results with FusionCode values. mState tracks the
 * lifecycle, and atomic flags hold the init outcome until it can be reported. initialize must come
 * first: it builds mConfiguration, which the login result, the pay parameters and getGameId read,
 * and login and pay stop before init has finished. The init result reaches FusionSDK only after
 * both the BeApi init callback and listenerReady have run.
 */
package com.galsavan.android.fusion.platform;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.SDKUser;
import com.galsavan.android.common.Numeric;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.FusionToken;
import com.galsavan.android.fusion.open.consts.FusionCode;
import com.galsavan.android.fusion.open.helper.InitResponseHelper;
import com.galsavan.android.fusion.open.iface.IParameterProvider;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.open.response.InitResponse;
import com.galsavan.android.fusion.open.utils.FusionTools;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class TanLanSDK {

    private static final String TAG = "Fusion_" + TanLanSDK.class.getSimpleName();
    //=============================================================
    //                     nested types
    //=============================================================
    enum RuntimeState {
        /**
         * Declaration order matters. isInited, isLogined and login compare ordinals, so
         * STATE_LOGIN and STATE_LOGINED both count as initialized, and a new state inserted out of
         * place would change those checks.
         */
        STATE_DEFAULT,   // 默认未初始化
        STATE_INITING,   // 正在初始化
        STATE_INITED,    // 已经完成初始化
        STATE_LOGIN,
        STATE_LOGINED
    }

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialization
     * creates the single instance exactly once without explicit locking.
     */
    private static class TanlanSDKHolder {
        private static final TanLanSDK instance = new TanLanSDK();
    }

    /**
     * Carries the three ids read from an SDKUser into postLoginSuccess.
     */
    private static class LoginResponse{
        protected String s_uid; 	// 平台用户ID
        protected String s_token;	// 平台令牌
        protected String c_uid;		// 组合sdk帐号ID
    }

    //=============================================================
    //                     instance fields
    //=============================================================
    private TanLanConfiguration mConfiguration;
    /**
     * mReady is set by listenerReady and mInitialized by the init callback.
     * postInitializedComplete reports only when both are true, whichever is set second.
     */
    private AtomicBoolean mReady = new AtomicBoolean(false);
    private AtomicBoolean mInitialized = new AtomicBoolean(false);
    /**
     * Moved by initialize, the delayed init report, gameSDKLogin, postLoginSuccess and the logout
     * callback, and read only through ordinal comparisons.
     */
    private RuntimeState mState = RuntimeState.STATE_DEFAULT;
    /**
     * Starts empty. login stores the activity here so the login callback can pass it on, and being
     * weak it does not keep a finished activity alive.
     */
    private WeakReference<Activity> mActivityRef = new WeakReference<>(null);
    /**
     * Outcome of the init callback, read later by the delayed report. It has meaning only once
     * mInitialized is true.
     */
    private AtomicBoolean mInitializationSuccessful = new AtomicBoolean(false);
    private long mRoleCreateTime = 0;
    private String mUserId = null;
    private AtomicBoolean mLoginBlocked = new AtomicBoolean(false);
    private LinkedList<LoginResponse> mLoginResponses = new LinkedList<>();

    private SDKCallBack mSdkListener = new SDKCallBack() {
        @Override
        public void onInitResult(int statusCode, String message) {
            // Success and failure both mark init as finished, and only the success flag differs.
            // postInitializedComplete then turns that flag into a state and a FusionSDK result.
            // initialize also calls this with 0 when the parameters cannot be parsed.
            if (statusCode == 1) {
                Log.i(TAG, "# >>> [P] InitNotifier onSuccess: " + message);
                mInitialized.set(true);
                mInitializationSuccessful.set(true);
            } else {
                Log.w(TAG, "# >>> [P] InitNotifier onFailed: " + message);
                mInitialized.set(true);
                mInitializationSuccessful.set(false);
            }
            postInitializedComplete();
        }

        @Override
        public void onLoginResult(int errorcode, String msg, SDKUser sdkUser) {
            // Code 4 is taken as success. 5 is reported as a login failure and 6 as a cancel, both
            // with CODE_LOGIN_FAIL, and any other code is ignored. mState stays STATE_LOGIN after
            // a failure, which still passes login's init check, so login can be called again.
            if(errorcode == 4){
                Log.i(TAG,"# >>> [P] LoginNotifier onSuccess");
                // Any exception while reading the user, for instance from a null sdkUser, is only
                // printed, and the game then gets no login result.
                try {
                    LoginResponse loginResponse=new LoginResponse();
                    loginResponse.s_uid=sdkUser.getUserID();
                    loginResponse.s_token=sdkUser.getToken();
                    loginResponse.c_uid=sdkUser.getThirdUserID();
                    postLoginSuccess(mActivityRef.get(),loginResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(errorcode == 5){
                Log.i(TAG, "# >>> [P] LoginNotifier onSuccess userInfo = null");
                FusionSDK.getInstance().onLoginResult(FusionCode.CODE_LOGIN_FAIL, "登录失败", "");
            }else if (errorcode == 6){
                Log.i(TAG, "# >>> [P] LoginNotifier onSuccess userInfo = null");
                FusionSDK.getInstance().onLoginResult(FusionCode.CODE_LOGIN_FAIL, "登录取消", "");
            }
        }

        @Override
        public void onLogoutResult(int errorcode, String msg) {
            // Only code 8 counts, and other codes are ignored. It returns the state to
            // STATE_INITED, since a logged-in state already passes isInited, or to STATE_DEFAULT
            // otherwise.
            if(errorcode == 8){
                mState = isInited() ? RuntimeState.STATE_INITED : RuntimeState.STATE_DEFAULT;
                Log.i(TAG, "# >>> [P] 注销成功 onSuccess");
                FusionSDK.getInstance().onLogout(FusionCode.CODE_LOGOUT_SUCCESS,"注销成功");
            }
        }

        @Override
        public void onPayResult(int errorcode, String cpOrderID, PayParams passThroughInfo) {
            // 10 maps to complete and 33 to cancel. 11 and every unknown code map to failure, and
            // the order id is passed through unchanged.
            if (errorcode == 10) {
                FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_COMPLETE, cpOrderID);
            } else if (errorcode == 11) {
                FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, cpOrderID);
            } else if (errorcode == 33){
                FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_CANCEL, cpOrderID);
            } else {
                FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, cpOrderID);
            }
        }


        @Override
        public void onExitResult(boolean isExit) {
            Log.i(TAG, "# >>> [P] 退出游戏 isSuccess"+ isExit);
            // A confirmed exit is reported as onExitResult(true), which tells the game and ends
            // the activity; a declined exit reports onExitResult(false).
            if(isExit){
                Log.i(TAG, "# >>> [P] 退出游戏 实现退出游戏的处理"+ isExit);
                FusionSDK.getInstance().onExitResult(true);
            }else{
                Log.i(TAG, "# >>> [P] 不做处理  停留游戏"+ isExit);

                FusionSDK.getInstance().onExitResult(false);
            }
        }

        @Override
        public void onExtension(ExtensionBean extensionBean) {
        }
    };

    private TanLanSDK() { }

    /**
     * BeApi answers through onExitResult: after its exit dialog, or at once when it shows none.
     */
    private void gameSDKExit(final Activity activity){
        BeApi.getInstance().exit(activity);
    }

    private void gameSDKInit(final Activity activity, Bundle bundle) {
        Log.i(TAG, "# >>> [P] Configuration orientation: " + activity.getResources().getConfiguration().orientation);
        Log.i(TAG, "# >>> [P] SDK call init");
        // mConfiguration must already be set here, because initialize builds it just before this
        // call.
        Log.i(TAG, "# >>> [P] GameID: " + mConfiguration.getGameId());
        sdkInit(activity,bundle);
    }

    private void gameSDKLogin(final Activity activity) {
        // The state moves to STATE_LOGIN at once, although BeApi.login itself runs 500 ms later
        // through sdklogin.
        mState = RuntimeState.STATE_LOGIN;
        sdklogin(activity);
    }

    private void gameSDKLogout(final Activity activity) {
        BeApi.getInstance().logout(activity);
    }

    private void gameSDKPay(Activity activity, PayParams payParams) {
        BeApi.getInstance().pay(activity,payParams);
    }

    public static TanLanSDK getInstance() {
        return TanlanSDKHolder.instance;
    }

    private void postLoginSuccess(Activity activity, final LoginResponse loginResponse) {
        // Sets STATE_LOGINED and keeps s_uid as the value that getUserId returns.
        mState = RuntimeState.STATE_LOGINED;
        String extension = "";
        // The JSON extension, including the configured game id, is only written to the log. A
        // JSONException leaves it as an empty string.
        JSONObject extensionJson = new JSONObject();
        mUserId = loginResponse.s_uid;
        try {
            extensionJson.put("s_uid", loginResponse.s_uid);
            extensionJson.put("s_token", loginResponse.s_token);
            extensionJson.put("c_uid",loginResponse.c_uid);
            extensionJson.put("gameid",mConfiguration.getGameId());
            extension = extensionJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**
         * userId: 传主平台的用户id
         * accessToken: 用户token标识
         * loginName: 用户账号
         * nickname: 用户昵称
         * extension: 玩家 s_uid (SDK登录uid)，s_token (SDK登录session或token)，c_uid
         */
        FusionToken token = new FusionToken(loginResponse.s_uid, "", "", "", loginResponse.s_token, "", loginResponse.c_uid);
        Log.i(TAG, "# >>> [P] extension: " + extension);
        // The token takes s_uid in the first slot, s_token in the fifth and c_uid in the last,
        // with empty strings elsewhere. FusionSDK receives it together with CODE_LOGIN_SUCCESS.
        FusionSDK.getInstance().onLoginVerify(FusionCode.CODE_LOGIN_SUCCESS, token);
    }

    private PayParams parsePayParameters(PaymentParameters paymentParameters) {
        // Any exception while building the parameters is printed and null is returned, which pay
        // reports as a parameter error.
        try {
            Log.i(TAG, "# >>> [P] ProductId: " + paymentParameters.getProductId());

            PayParams payParams = new PayParams();
            // The extension starts as the plain order id and is replaced by a JSON object with
            // orderid and gameid. If the JSON step throws, the plain id is sent.
            String extension = paymentParameters.getCpOrderId();
            JSONObject object = new JSONObject();
            try {
                object.put("orderid",paymentParameters.getCpOrderId());
                object.put("gameid",mConfiguration.getGameId());
                extension = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 购买数量
            payParams.setBuyNum(1);
            // cp 自定义的字符串
            payParams.setExtension(extension);
            // 支付金额，单位元
            payParams.setPrice((int) (paymentParameters.getPrice() / 100));
            // 商品名称
            payParams.setProductName(paymentParameters.getProductName());
            // 商品描述
            payParams.setProductDesc(paymentParameters.getProductDesc());
            // 角色 id
            payParams.setRoleId(paymentParameters.getRoleId());
            // 角色等级
            payParams.setRoleLevel(Numeric.convertToNumber(paymentParameters.getRoleLevel(), 1));
            // 角色名称
            payParams.setRoleName(paymentParameters.getRoleName());
            // 游戏大区 id
            payParams.setServerId(paymentParameters.getServerId());
            // 游戏大区名称
            payParams.setServerName(paymentParameters.getServerName());
            // 角色的 vip 等级
            payParams.setVip(paymentParameters.getRoleVip());
            // 商品 id
            payParams.setProductId(paymentParameters.getProductId());
            // By this point the price has been divided by 100 and cast to int, which drops any
            // remainder: 1999 becomes 19 and 99 becomes 0. The purchase count is always 1.
            return payParams;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void postInitializedComplete() {
        // Called from both the init callback and listenerReady. The report is posted only when
        // both flags are true, so it runs after whichever of the two arrives last.
        if (mInitialized.get() && mReady.get()) {
            // The report runs through FusionSDK.postDelayed after 50 ms. Success moves the state
            // to STATE_INITED, and failure moves it back to STATE_DEFAULT, which lets initialize
            // run again. Exceptions while building the response are only printed.
            FusionSDK.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The init response is always built with freeTrail set to true.
                    boolean freeTrail = true;
                    try {
                        InitResponse response = InitResponseHelper.ZoneInitResponseFactory(freeTrail);
                        if (mInitializationSuccessful.get()) {
                            mState = RuntimeState.STATE_INITED;
                            Log.i(TAG, "# >>> [P] Initialize success");
                            /**
                             * int statusCode: 初始化请求后的结果，1.成功 2.失败
                             * InitResponse: 初始化信息
                             */
                            FusionSDK.getInstance().onInitResponse(FusionCode.CODE_INIT_SUCCESS, response);
                        } else {
                            mState = RuntimeState.STATE_DEFAULT;
                            Log.i(TAG, "# >>> [P] Initialize fail");
                            FusionSDK.getInstance().onInitResponse(FusionCode.CODE_INIT_FAIL, response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
        }
    }

    private void sdkInit(final Activity activity, Bundle bundle) {
        BeApi.getInstance().initSDK(activity,bundle,mSdkListener);
    }

    private void verifyRealName(Activity activity) {

    }

    public void exit(final Activity activity){
        gameSDKExit(activity);
    }

    public String getGameId() {
        return mConfiguration.getGameId();
    }

    public String getUserId() {
        return mUserId;
    }

    public void initialize(final Activity activity, final IParameterProvider initParams, Bundle bundle) {
        // Calls made during init or after a successful init return at once. The isInited check
        // below also catches STATE_LOGIN and STATE_LOGINED.
        if (mState == RuntimeState.STATE_INITING || mState == RuntimeState.STATE_INITED) {
            return;
        }
        if(isInited()){
            return;
        }
        // The state is set before the config is read, so a second call made while init is running
        // returns at the guard.
        mState = RuntimeState.STATE_INITING;
        try {
            // Property map read from an assets file. It may supply GameID, and Builder.create also
            // accepts null here.
            Map<String, String> platformConfig = FusionTools.getAssetPropConfig(activity, "_65_developer_config.properties");
            // A parse failure is reported as a failed init, which sets the state back to DEFAULT
            // so that init can be retried.
            mConfiguration = new TanLanConfiguration.Builder().create(initParams, platformConfig);
        } catch (Exception e) {
            Log.e(TAG, "# >>> [P] parameters parse failed!");
            mSdkListener.onInitResult(0, "parameters parse failed");
            return;
        }

        gameSDKInit(activity,bundle);
    }

    public boolean isInited() {
        // True for STATE_INITED and every later state, that is, STATE_LOGIN and STATE_LOGINED.
        return mState.ordinal() >= RuntimeState.STATE_INITED.ordinal();
    }

    public boolean isLogined() {
        return mState.ordinal() >= RuntimeState.STATE_LOGINED.ordinal();
    }

    public void listenerReady() {
        Log.i(TAG, "# >>> [P] Listener ready");
        mReady.set(true);
        postInitializedComplete();
    }

    public void login(final Activity activity) {
        // The activity is stored before any check so the login callback can reach it.
        mActivityRef = new WeakReference<>(activity);

        if (mLoginBlocked.getAndSet(false)) {
            Log.d(TAG, "# >>> [P] login blocked");
            if (mLoginResponses.size() > 0) {
                LoginResponse response = mLoginResponses.getLast();
                mLoginResponses.clear();
                postLoginSuccess(mActivityRef.get(), response);
            }
            return;
        }

        // Before init finishes, the call only logs and returns, and no result is sent to
        // FusionSDK. Without a network, the game gets CODE_LOGIN_FAIL and BeApi.login is not
        // called.
        if (mState.ordinal() < RuntimeState.STATE_INITED.ordinal()) {
            Log.e(TAG, "# EE: SDK未初始化");
            return;
        } else {
            boolean hasNet = FusionTools.isNetworkAvailable(activity);
            if (hasNet) {
                gameSDKLogin(activity);
            } else {
                FusionSDK.getInstance().onLoginResult(FusionCode.CODE_LOGIN_FAIL, "网络不可用", "");
            }
        }
    }

    public void logout(final Activity activity) {
        mLoginBlocked.set(false);
        gameSDKLogout(activity);
    }

    public void pay(final Activity activity, PaymentParameters paymentParameters) {
        // Each failed precondition reports CODE_PAY_FAIL with a message in the order-id slot, and
        // BeApi.pay is not called.
        if (!isInited()) {
            FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, "SDK未初始化！");
            return;
        }

        boolean hasNet = FusionTools.isNetworkAvailable(activity);
        if (!hasNet) {
            FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, "网络不可用！");
            return;
        }

        PayParams payParams = parsePayParameters(paymentParameters);

        if (payParams != null) {
            gameSDKPay(activity, payParams);
        } else {
            FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, "支付参数错误");
        }
    }


    /**
     * Reports a confirmed exit to FusionSDK at once, with no BeApi dialog, unlike exit.
     */
    public void sdkQuit(final Activity activity) {
        FusionSDK.getInstance().onExitResult(true);
    }

    public void sdklogin(final Activity activity) {
        // BeApi.login runs 500 ms later through FusionSDK.postDelayed, and the runnable holds a
        // strong reference to the activity until then.
        FusionSDK.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                BeApi.getInstance().login(activity);
            }
        }, 500);
    }

    public void setUserInfo(Activity activity, ExtraParameters extraParameters) {
        int type = extraParameters.getDataType();
        // Types outside the range TYPE_SELECT_SERVER to TYPE_EXIT_GAME are dropped without any
        // BeApi call.
        if (type < ExtraParameters.TYPE_SELECT_SERVER || type > ExtraParameters.TYPE_EXIT_GAME) {
            return;
        }

        // Create-role and enter-game events also store the role creation time in mRoleCreateTime.
        if (type == ExtraParameters.TYPE_CREATE_ROLE || type == ExtraParameters.TYPE_ENTER_GAME) {
            mRoleCreateTime = extraParameters.getRoleCreateTime();
            Log.i(TAG, "# >>> [P] RoleCreateTime: " + mRoleCreateTime);
        }

        // Fields the game does not supply are sent as fixed values: empty guild id and leader,
        // guild level "0", power 0, sex MALE, empty balance, total pay "0" and online time 0.
        UserExtraData userExtraData = new UserExtraData();
        userExtraData.setRoleLevel(extraParameters.getRoleLevel());
        userExtraData.setRoleName(extraParameters.getRoleName());
        userExtraData.setServerID(extraParameters.getServerId());
        userExtraData.setRoleID(extraParameters.getRoleId());
        userExtraData.setServerName(extraParameters.getServerName());
        userExtraData.setMoneyNum(extraParameters.getRoleBalance());
        userExtraData.setRoleCreateTime(extraParameters.getRoleCreateTime());
        userExtraData.setGuildId("");
        userExtraData.setGuildName(extraParameters.getRoleSociaty());
        userExtraData.setGuildLevel("0");
        userExtraData.setGuildLeader("");
        //特殊指定游戏战力
        userExtraData.setPower(0L);
        userExtraData.setOccupationId("");
        userExtraData.setOccupationName("");
        userExtraData.setSex("MALE");
        // An empty or non-numeric vip level is sent as 0.
        userExtraData.setVip(Numeric.convertToNumber(extraParameters.getRoleVip(), 0));
        //设置角色培养的称号
        userExtraData.setRoleGradeDesc("");
        //设置角色培养称号的达成时间
        userExtraData.setRoleGradeUTime(extraParameters.getRoleLevelUpTime());
        //角色钻石余额
        userExtraData.setBalance("");
        //设置角色累计支付总额
        userExtraData.setTotalPayAmount("0");
        //设置游戏内角色累计的在线时长
        userExtraData.setTotalOnlineTime(0L);

        // The four role events map to data types 1 to 4. Exit sets no data type here, only an
        // additional-parameters JSON with a fixed game_duration of "200".
        switch (type) {
            case ExtraParameters.TYPE_SELECT_SERVER:
                userExtraData.setDataType(1);
                break;
            case ExtraParameters.TYPE_CREATE_ROLE:
                userExtraData.setDataType(2);
                break;
            case ExtraParameters.TYPE_ENTER_GAME:
                userExtraData.setDataType(3);
                break;
            case ExtraParameters.TYPE_LEVEL_UP:
                userExtraData.setDataType(4);
                break;
            case ExtraParameters.TYPE_EXIT_GAME:
                //封装是json格式，格式是{"game_duration":"200"}，其中game duration的value为游戏时长
                userExtraData.setAdditionalParameters("{\"game_duration\":\"200\"}");
                break;
        }
        Log.i(TAG, "# >>> [P] extraData: " + userExtraData);
        BeApi.getInstance().submitExtendData(activity,userExtraData);
    }

    public void submitExtraData(Activity activity, ExtraParameters parameters) {
        // Logs the type and the parameters, then leaves all further work to setUserInfo.
        Log.i(TAG, "# II: Extra Data: " + parameters.getDataType() + " - " + parameters.toString());
        setUserInfo(activity, parameters);
    }
}
