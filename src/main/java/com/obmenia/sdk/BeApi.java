/*
 * Public entry point that games call. initSDK starts BuerSdkController, running the protocol
 * guideline first on devices below Android 6.0. Login, logout, exit, extra data and pay go through
 * checkReady and then to the controller. Lifecycle callbacks are logged and forwarded; onPause
 * also hides the float button. Orientation, the authentication callback and the uid go through
 * ControlCenter. getAppId and getChannel fill BaseInfo from manifest metadata on first use and
 * cache the result.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.obmenia.AuthenticationCallback;
import com.obmenia.BeSdk;
import com.obmenia.OAIDObserver;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.UserExtraData;
import com.obmenia.connect.BuerSdkController;
import com.obmenia.sdk.floatView.DraggableFloatWindow;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.permission.ProtocolGuideline;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.ToastUtils;

public class BeApi {
    private static BeApi instance;

    /**
     * ControlCenter.setScreenOrientation turns 0 into sensor portrait and 1 into sensor landscape;
     * 2, and any other value, falls through to the full sensor setting.
     */
    public final static int SCREEN_ORIENTATION_PORTRAIT = 0;
    public final static int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public final static int SCREEN_ORIENTATION_AUTO = 2;

    private BeApi() {
    }

    public static BeApi getInstance() {
        if (instance == null) {
            instance = new BeApi();
        }
        return instance;
    }


    public void initSDK(final Activity activity, final Bundle savedInstanceState, final SDKCallBack callBack) {
        // Below API 23 the controller init is wrapped in a Runnable handed to
        // ProtocolGuideline.showOnlyBySdk, which decides when it runs; on API 23 and above init
        // runs immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ProtocolGuideline.showOnlyBySdk(activity, new Runnable() {
                @Override
                public void run() {
                    BuerSdkController.getInstance().init(activity, savedInstanceState, callBack);
                }
            });
        } else {
            BuerSdkController.getInstance().init(activity, savedInstanceState, callBack);
        }

    }

    /**
     * 登录
     *
     * @param activity
     */
    public void login(Activity activity) {
        // checkReady returns true when the call must be abandoned (null activity or SDK not yet
        // initialised), hence the early return on true.
        if (checkReady(activity)) return;
        BuerSdkController.getInstance().login(activity);
    }

    /**
     * 退出登录
     *
     * @param activity
     */
    public void logout(Activity activity) {
        if (checkReady(activity)) return;
        BuerSdkController.getInstance().logout(activity);
    }

    /**
     * 退出游戏
     *
     * @param activity
     */
    public void exit(Activity activity) {
        if (checkReady(activity)) return;
        BuerSdkController.getInstance().exit(activity);
    }

    /**
     * Kept only so existing callers still compile; it does nothing.
     */
    @Deprecated
    public void accountCenter(Activity activity) {
    }

    @Deprecated
    public void bindPhone(Activity activity, Object callback) {

    }

    /**
     * 提交数据
     *
     * @param activity
     * @param extraData
     */
    public void submitExtendData(Activity activity, UserExtraData extraData) {
        if (checkReady(activity)) return;
        BuerSdkController.getInstance().reportExtraData(activity, extraData);
    }

    /**
     * 支付
     *
     * @param activity
     * @param payParams
     */
    public void pay(Activity activity, PayParams payParams) {
        if (checkReady(activity)) return;
        BuerSdkController.getInstance().pay(activity, payParams);
    }

    /**
     * 注册账号认证回调
     */
    public void authentication(AuthenticationCallback authenticationCallback) {
        // Stores the callback in ControlCenter, replacing any earlier one;
        // ControlCenter.getAuthCallback hands it back later.
        ControlCenter.getInstance().setAuthenticationCallback(authenticationCallback);
    }

    /**
     * 设置屏幕旋转类型
     *
     * @param screenOrientation
     */
    public void setScreenOrientation(int screenOrientation) {
        // Only records the mapped value in BaseInfo.screenOrientation; no activity is rotated
        // here.
        ControlCenter.getInstance().setScreenOrientation(screenOrientation);
    }


    /**
     * Returns null when BeSdk has no current user.
     */
    public String getUid() {
        return ControlCenter.getInstance().getUid();
    }


    /**
     * These deprecated launcher hooks are empty, so calling them has no effect.
     */
    @Deprecated
    public void onLauncherCreate(Activity activity) {

    }

    @Deprecated
    public void onLauncherResume(Activity activity) {

    }

    @Deprecated
    public void onLauncherNewIntent(Intent intent) {

    }


    /**
     * None of these lifecycle methods are registered with the system; they run only when the host
     * activity calls them from its own matching callbacks.
     */
    public void onStart(Activity activity) {
        Log.i("onStart");
        BuerSdkController.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        Log.i("onPause");
        // The float button is hidden before the controller sees the pause; onResume does not show
        // it again here.
        DraggableFloatWindow.getInstance().makeButtonInvisible();
        BuerSdkController.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        Log.i("onResume");

        BuerSdkController.getInstance().onResume(activity);
    }

    public void onNewIntent(Intent intent) {

        Log.i("onNewIntent");
        BuerSdkController.getInstance().onNewIntent(intent);
    }

    public void onStop(Activity activity) {
        Log.i("onStop");
        BuerSdkController.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        Log.i("onDestroy");
        BuerSdkController.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        Log.i("onRestart");
        BuerSdkController.getInstance().onRestart(activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("onConfigurationChanged");
        BuerSdkController.getInstance().onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i("onSaveInstanceState");
        BuerSdkController.getInstance().onSaveInstanceState(outState);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult");
        BuerSdkController.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("onRequestPermissionsResult");
        BuerSdkController.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i("onWindowFocusChanged");
        BuerSdkController.getInstance().onWindowFocusChanged(hasFocus);
    }

    public static String getAppId() {
        // Only an empty cached value triggers the metadata read. The int is turned into text, so a
        // BUER_GAME_ID of 1234 is cached as "1234", and later calls return that string without
        // reading metadata.
        if (TextUtils.isEmpty(BaseInfo.gAppId)) {
            BaseInfo.gAppId = "" + CommonUtils.getIntFromMateData(BeSdk.getInstance().getApplication(), "BUER_GAME_ID");
        }
        return BaseInfo.gAppId;
    }

    public static String getChannel() {
        if (TextUtils.isEmpty(BaseInfo.gChannelId)) {
            int channel = CommonUtils.getIntFromMateData(BeSdk.getInstance().getApplication(), "BUER_CHANNELID");
            // A metadata value of 0 becomes channel "1", while 37 becomes "37"; the result is
            // non-empty either way, so it is cached for later calls.
            BaseInfo.gChannelId = String.valueOf(channel == 0 ? 1 : channel);
        }
        return BaseInfo.gChannelId;
    }

    /**
     * Static and not gated by checkReady, so it can be registered before initSDK finishes.
     */
    public static void registerOAIDObserver(Context context, OAIDObserver observer) {
        BuerSdkController.observeOaid(context, observer);
    }

    /**
     * 显示悬浮球
     */
    public void showFloatView() {
        // The flag is recorded in BaseInfo before the button is shown, so other code reading
        // isShowFloatView sees the requested state even if showing fails.
        BaseInfo.isShowFloatView = true;
        DraggableFloatWindow.getInstance().showButton();
    }

    /**
     * 隐藏悬浮球
     */
    public void hideFloatView() {
        BaseInfo.isShowFloatView = false;
        DraggableFloatWindow.getInstance().hideButton();
    }

    /**
     * Unlike login or pay, this goes straight to the controller without checkReady.
     */
    public void startGameCenter() {
        BuerSdkController.getInstance().startGameCenter();
    }

    /**
     * Inverted sense: true means not ready. A null activity is logged, while an uninitialised SDK
     * shows a toast asking the user to wait for initialisation to finish.
     */
    private boolean checkReady(Activity activity) {

        if (activity == null) {
            Log.e("activity is null");
            return true;
        }

        // The static isInitialized flag on BuerSdkController decides readiness; BeApi never sets
        // it itself.
        if (!BuerSdkController.isInitialized) {
            ToastUtils.toastShow(activity, "请等待初始化完成稍后再试");
            return true;
        }
        return false;
    }
}
