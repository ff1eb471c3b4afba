/*
 * Adapts a reward-video SDK, BeAdvCompat, to the IAdManager interface and passes its load and
 * playback callbacks on to listeners supplied by the caller. onCreate reads the app and ad IDs,
 * the app name and a debug flag from the fusion_config.properties asset through PluginFactory,
 * then initializes the SDK, which loadRewardAd relies on. Listeners are kept in fields, so the SDK
 * callbacks report to whichever listener was registered last. onDestroy tears the SDK down.
 */
package com.galsavan.android.fusion.platform;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obmenia.sdk.AdvContract;
import com.obmenia.sdk.BeAdvCompat;
import com.obmenia.sdk.model.vo.Reward;
import com.galsavan.android.fusion.open.parameters.FusionParameters;
import com.galsavan.android.fusion.plugin.PluginFactory;
import com.dalretra.adunify.IAdManager;
import com.dalretra.adunify.IParametersProvider;
import com.dalretra.adunify.reward.IRewardAdListener;
import com.dalretra.adunify.reward.IRewardAdStatusListener;

public class TanlanAd implements IAdManager {
    private static final String TAG = "Fusion_" + TanlanAd.class.getSimpleName();
    private Activity mActivity;
    private Application mApplication;

    // 广告ID
    private String mAdId = null;
    // 应用ID
    private String mAppId = null;

    // 厂商打印日志
    private Boolean mDebug = null;
    // 应用名称
    private String mAppName = "植物总动员";

    // 广告加载监听
    private IRewardAdListener mRewardAdListener;
    // 广告播放监听
    private IRewardAdStatusListener mRewardAdStatusListener;

    private static final String AD_ID = "TT_AD_ID";
    private static final String APP_ID = "TT_APP_ID";
    private static final String APP_NAME = "TT_APP_NAME";
    private static final String DEBUG = "TT_DEBUG";

    // 保存初始化状态
    private boolean mInit = false;

    /**
     * Stores only the Application; the IDs, name and debug flag stay unset until onCreate runs.
     */
    public TanlanAd(Application app) {
        Log.i(TAG, "# >>> [A] 实例化TanlanAd: ");
        mApplication = app;
        Log.i(TAG, "# >>> [A] 实例化TanlanAd: " + mApplication.getPackageName());
    }

    /**
     * Initializes the SDK and applies the debug flag; setting mInit lets later loadRewardAd calls
     * load instead of initializing. It is reached from onCreate, or from loadRewardAd when
     * onCreate has not run.
     */
    private void initAd() {
        Log.i(TAG, "# >>> [A] initAd");
        Log.i(TAG, "# >>> [A] mAppId:" + mAppId);
        Log.i(TAG, "# >>> [A] mAppName: " + mAppName);
        Log.i(TAG, "# >>> [A] mDebug: " + mDebug);
        BeAdvCompat.init(mApplication);
        BeAdvCompat.isDebug = mDebug;
        mInit = true;
    }

    /**
     * Requests one reward video; the result arrives later and goes to whatever mRewardAdListener
     * holds at that moment, and nothing is reported while that field is null.
     */
    private void loadAd() {
        BeAdvCompat.loadRewardVideoAdv(new AdvContract.LoadRewardVideoAdvCallback() {
            @Override
            public void onError(int code, String message) {
                //广告加载失败回调
                Log.i(TAG, "# >>> [A]广告加载失败");
                if (mRewardAdListener != null) {
                    Log.i(TAG, "# >>> [A] 单mRewardAdListener != null i:" + code + " msg:" + message);
                    // The SDK error code is replaced by -1; only the message is passed on.
                    mRewardAdListener.onAdFailed(-1, message);
                }
            }

            @Override
            public void onLoaded() {
                //广告缓存成功回调
                Log.i(TAG, "# >>> [A]广告缓存成功");
                if (mRewardAdListener != null) {
                    Log.i(TAG, "# >>> [A]广告缓存成功2");
                    mRewardAdListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public void init(IParametersProvider parametersProvider) {

    }

    /**
     * Before initialization this call only initializes and returns, without storing the listener
     * or loading, so a second call is needed to get a result. After that, an empty id fails at
     * once with -1; otherwise the listener is saved and a load starts only when TanLanSDK has a
     * user ID and mAdId is set, returning silently otherwise.
     */
    @Override
    public void loadRewardAd(Activity activity, String id, IRewardAdListener adLoadListener) {
        Log.i(TAG, "# >>> [A] 加载广告loadRewardAd rewardAdId:" + id);

        if (!mInit) {
            Log.i(TAG, "# >>> [A] 加载广告loadRewardAd 没有初始化广告:");
            initAd();
        } else {
            if (TextUtils.isEmpty(id)) {
                adLoadListener.onAdFailed(-1, "ID为空");
                return;
            }

            mActivity = activity;
            // Stored before the checks below, so a load skipped for a missing user or ad ID still
            // replaces the previous listener.
            mRewardAdListener = adLoadListener;
            Log.i(TAG, "# >>> [A] mRewardAdListener:" + mRewardAdListener);
            Log.i(TAG, "# >>> [A] rewardAdId:" + id);
            if (TanLanSDK.getInstance().getUserId() == null) {
                Log.i(TAG, "# >>> [A] TanLanSDK.getInstance().getUserId():" + TanLanSDK.getInstance().getUserId());
                return;
            }

            // mAdId comes from fusion_ad_id in onCreate and only gates loading here; loadAd passes
            // no ID.
            if (mAdId == null) {
                Log.i(TAG, "# >>> [A] mAdId:" + mAdId);
                return;
            }
            loadAd();
        }
    }

    /**
     * An empty id is reported through onAdError with -1 before the listener is stored. Playback
     * runs only when the SDK's isReady flag is set; otherwise the call returns with no callback at
     * all.
     */
    @Override
    public void showRewardAd(Activity activity, String id, IRewardAdStatusListener adStatusListener) {
        Log.i(TAG, "# >>> [A] 展示广告showRewardAd3");
        if (TextUtils.isEmpty(id)) {
            adStatusListener.onAdError(-1, "ID为空");
            return;
        }
        mRewardAdStatusListener = adStatusListener;
        Log.i(TAG, "# >>> [A] BeAdvCompat.isReady:" + BeAdvCompat.isReady);
        if (BeAdvCompat.isReady) {
            // SDK events map onStart to onAdShow, onClosed to onAdClosed, onError to onAdError(-1)
            // with a fixed message, and onReward to onAdCompleted.
            BeAdvCompat.showRewardVideoAdv(activity, new AdvContract.RewardVideoAdvCallback() {
                //视频播放开始的回调
                @Override
                public void onStart() {
                    Log.i(TAG, "# >>> [A] 展示广告mRewardAdStatusListener");
                    if (mRewardAdStatusListener != null) {
                        Log.i(TAG, "# >>> [A] 展示广告onAdShow");
                        mRewardAdStatusListener.onAdShow();
                    }
                }

                /**
                 * 广告被关闭的回调
                 */
                @Override
                public void onClosed() {
                    Log.i(TAG, "# >>> [A] 单关闭广告onAdClose");
                    if (mRewardAdStatusListener != null) {
                        mRewardAdStatusListener.onAdClosed();
                    }
                }

                /**
                 * 视频播放中出错的回调
                 */
                @Override
                public void onError(int code, String message) {
                    Log.i(TAG, "onRewardedAdShowFail, i,: " + code + ", s: " + message);
                    if (mRewardAdStatusListener != null) {
                        Log.i(TAG, "# >>> [A] 广告播放出错");
                        mRewardAdStatusListener.onAdError(-1, "广告播放出错");
                    }
                }

                /**
                 * 视频播放完毕的回调
                 */
                @Override
                public void onReward(Reward reward) {
                    Log.i(TAG, "# >>> [A] 视频播放完毕的回调");
                    if (mRewardAdStatusListener != null) {
                        mRewardAdStatusListener.onAdCompleted();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Activity fusionSDKActivity, Bundle savedInstanceState) {
        Log.i(TAG, "# >>> [A] onCreate mActivity: " + mApplication);
        // Config values are read on every call, overwriting earlier ones including the default
        // mAppName, and initAd runs again each time.
        FusionParameters params = PluginFactory.getInstance().getFusionSDKParameters(fusionSDKActivity);
        // 配置信息中获取渠道商的ID
        mAppId = params.getString("fusion_app_id");
        // 配置信息中获取广告ID
        mAdId = params.getString("fusion_ad_id");
        // 从配置信息中获取渠道商的名称
        mAppName = params.getString("fusion_app_name");
        // 从配置信息中获取是否打印日志
        mDebug = params.getBoolean("fusion_debug");

        if (mApplication != null) {
            initAd();
        }
    }

    @Override
    public void onResume(Activity fusionSDKActivity) {

    }

    @Override
    public void onPause(Activity fusionSDKActivity) {

    }

    @Override
    public boolean onBackPressed(Activity fusionSDKActivity) {
        return false;
    }

    @Override
    public void onDestroy(Activity fusionSDKActivity) {
        // mInit is not reset, so a later loadRewardAd on this instance goes straight to loading
        // without initAd.
        BeAdvCompat.destroy();
    }
}
