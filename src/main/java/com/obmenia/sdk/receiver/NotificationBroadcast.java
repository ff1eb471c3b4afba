/*
 * Receives the notification click broadcast and hands the intent unchanged to
 * BuerSdkController.showGiftBag.
 */
package com.obmenia.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmenia.connect.BuerSdkController;

/**
 * 礼包通知的点击（PayQueryThread 的 PendingIntent）：打开礼包界面。
 */
public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BuerSdkController.getInstance().showGiftBag(intent);
    }
}
