/*
 * Callbacks for a shown rewarded ad: display, click, close, completion, reward grant and error.
 */
package com.dalretra.adunify.reward;

/**
 * Events of a rewarded ad while it is shown.
 */
public interface IRewardAdStatusListener {

    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onAdCompleted();

    void onAdReward();

    void onAdError(int error, String reason);
}
