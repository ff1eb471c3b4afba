/*
 * Defines rewarded-video ads as four steps: initialise with the Application, load an ad, show it
 * on an Activity, and destroy. Load and show report back through callbacks that share
 * onError(code, message). Show also reports start, reward and close. No call order is enforced
 * here.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.app.Application;

import com.obmenia.sdk.model.vo.Reward;

public interface AdvContract {

    void init(Application application);

    void loadRewardVideoAdv(LoadRewardVideoAdvCallback callback);

    void showRewardVideoAdv(Activity activity, RewardVideoAdvCallback callback);

    void destroy();

    interface Callback {
        void onError(int code, String message);
    }

    interface LoadRewardVideoAdvCallback extends Callback {
        void onLoaded();
    }

    interface RewardVideoAdvCallback extends Callback {
        void onReward(Reward reward);
        void onStart();
        void onClosed();
    }
}
