/*
 * Contract for a rewarded-ad adapter. init receives the parameter source. loadRewardAd reports its
 * outcome to an IRewardAdListener and showRewardAd reports to an IRewardAdStatusListener, both for
 * an id string. The remaining methods mirror activity lifecycle events, and only onBackPressed
 * answers with a boolean.
 */
package com.dalretra.adunify;

import android.app.Activity;
import android.os.Bundle;

import com.dalretra.adunify.reward.IRewardAdListener;
import com.dalretra.adunify.reward.IRewardAdStatusListener;

/**
 * An ad network adapter. AdUnifyManager builds it by reflection through a public constructor
 * taking the Application.
 */
public interface IAdManager {

    void init(IParametersProvider parametersProvider);

    void loadRewardAd(Activity activity, String id, IRewardAdListener listener);

    void showRewardAd(Activity activity, String id, IRewardAdStatusListener listener);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onResume(Activity activity);

    void onPause(Activity activity);

    boolean onBackPressed(Activity activity);

    void onDestroy(Activity activity);
}
