/*
 * Runs one Alipay app payment on a new thread named "AliPay" and reports the outcome only as a
 * PayResultEvent on the default EventBus; pay itself returns at once. The thread is needed because
 * payV2 does not return until the Alipay screen closes.
 */
package com.obmenia.sdk;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.obmenia.demo.eventbus.PayResultEvent;
import com.obmenia.sdk.log.Log;
import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 支付宝 App 支付：在子线程调起支付宝，结果以 PayResultEvent 发出（10 成功、33 取消、11 失败，
 * 失败时支付界面再向服务端查询订单）。
 */
public class AliPayLauncher {

    /**
     * The activity PayTask uses to open the Alipay screen, kept for the launcher's whole lifetime.
     */
    private final Activity activity;

    public AliPayLauncher(Activity activity) {
        this.activity = activity;
    }

    public void pay(final String orderId, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks this thread until Alipay returns; the second argument is the SDK's
                // show-loading flag.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // A null result map leaves status null, which falls to the failure branch below.
                String status = result == null ? null : result.get("resultStatus");
                // orderId is used only in this log line, to tie the status to an order.
                Log.i("alipay " + orderId + " resultStatus : " + status);
                if ("9000".equals(status)) {
                    EventBus.getDefault().post(new PayResultEvent(10, "支付成功"));
                } else if ("6001".equals(status)) {
                    EventBus.getDefault().post(new PayResultEvent(33, "支付取消"));
                } else {
                    // Every other status, including null or any unknown code, is posted as failure
                    // 11.
                    EventBus.getDefault().post(new PayResultEvent(11, "支付失败"));
                }
            }
        }, "AliPay").start();
    }
}
