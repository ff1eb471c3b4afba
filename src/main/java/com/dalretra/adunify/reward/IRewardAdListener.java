/*
 * A load ends in either success or an error code with its reason.
 */
package com.dalretra.adunify.reward;

/**
 * Outcome of loading a rewarded ad.
 */
public interface IRewardAdListener {

    void onAdLoaded();

    void onAdFailed(int error, String reason);
}
