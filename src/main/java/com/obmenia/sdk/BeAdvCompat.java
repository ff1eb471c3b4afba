/*
 * Static facade over one AdvContract obtained from AdvWrapper when the class initialises. Each
 * method forwards its arguments unchanged. isReady and isDebug are volatile so writes are seen
 * across threads, but nothing here reads or writes them.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.app.Application;

public final class BeAdvCompat {

    /**
     * Created once at class initialisation, so every static call below shares the same
     * AdvDispatchService.
     */
    private static AdvContract contract = AdvWrapper.unwrap();

    /**
     * 手动初始化广告组件
     *
     * @param application application
     */
    public static void init(Application application) {
        contract.init(application);
    }

    /**
     * 手动加载视频广告
     *
     * @param callback 回调
     */
    public static void loadRewardVideoAdv(AdvContract.LoadRewardVideoAdvCallback callback) {
        contract.loadRewardVideoAdv(callback);
    }

    /**
     * 手动播放视频广告
     *
     * @param activity 当前Activity
     * @param callback 回调
     */
    public static void showRewardVideoAdv(Activity activity, AdvContract.RewardVideoAdvCallback callback) {
        contract.showRewardVideoAdv(activity, callback);
    }
    
    /**
     * 销毁广告组件
     */
    public static void destroy() {
        contract.destroy();
    }


    public static volatile boolean isReady = false;
    public static volatile boolean isDebug = false;
}
