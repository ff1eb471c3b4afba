/*
 * Runs a two-step order flow for a payment. payPrepare asks the server for its time, and the
 * result is posted as a PayTask to the main thread, which calls requestOrder. requestOrder builds
 * a PaymentInfo from SDK settings, the login token, the caller's parameters, the sign and device
 * metrics, and sends it. A created order goes through dispatchPay to FusionSDK.pay. Failures are
 * reported through onPayResult with CODE_PAY_FAIL, and network error messages get a suffix of <1>
 * or <2> naming the step that failed. extraData and signDelegate are instance state read only when
 * the order is built.
 */
package com.galsavan.android.fusion.purchase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galsavan.android.common.Numeric;
import com.galsavan.android.common.network.NetworkListener;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.FusionToken;
import com.galsavan.android.fusion.api.ApiClient;
import com.galsavan.android.fusion.order.PaymentInfo;
import com.galsavan.android.fusion.model.OrderInfo;
import com.galsavan.android.fusion.model.TimeInfo;
import com.galsavan.android.fusion.open.consts.FusionCode;
import com.galsavan.android.fusion.open.helper.PurchaseHelper;
import com.galsavan.android.fusion.open.network.SequenceNumber;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.utils.LazyDevice;

public class PayOrderDelegate {

    private static final String LOG_TAG = "";

    /**
     * Overwritten by each payPrepare call and copied into the order later in requestOrder, so a
     * second payPrepare replaces the value an earlier pending flow would use.
     */
    private String extraData = "";
    /**
     * Read on each requestOrder call, so it only needs to be set before the server-time response
     * arrives.
     */
    private PurchaseHelper.IPurchaseHelperDelegate signDelegate = null;

    /**
     * Carries the context, server time and parameters across to the main thread, so requestOrder
     * runs there once the time request has returned.
     */
    private class PayTask implements Runnable {

        private Context context = null;
        /**
         * Holds the server time from TimeInfo and becomes the order's time field.
         */
        private long sequence = 0;

        private PaymentParameters parameters = null;

        PayTask(Context context, long sequence, PaymentParameters parameters) {
            this.context = context;
            this.sequence = sequence;
            this.parameters = parameters;
        }

        @Override
        public void run() {

            PayOrderDelegate.this.requestOrder(context, sequence, parameters);
        }
    }

    public void setSignDelegate(PurchaseHelper.IPurchaseHelperDelegate signDelegate) {

        this.signDelegate = signDelegate;
    }

    private void requestOrder(final Context context, final long sequence, final PaymentParameters parameters) {

        // The application context is used for the network call, while the caller's original
        // context is kept for dispatchPay.
        Context mContext = context.getApplicationContext();
        if (null == mContext) {

            FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, "");
            return;
        }

        FusionToken token = FusionSDK.getInstance().getFusionToken();
        // Paying needs a token that reports success, because its UKey goes into the order.
        if (null == token || !token.isSuccess()) {

            Log.e(LOG_TAG, "## EE: 授权信息无效,不能进行支付");
            FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, "授权信息无效");
            return;
        }


        // Without a sign delegate the failure is reported, but the order is still requested with an empty sign
        String cpOrderSign = "";
        if (null != this.signDelegate) {
            cpOrderSign = this.signDelegate.getSignContent(parameters);
        } else {
            FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, "");
        }

        PaymentInfo info = new PaymentInfo();

        // Appending an empty string sends the numeric app and sub-channel ids as strings.
        info.setAppId(FusionSDK.getInstance().getAppId() + "");
        info.setAppKey(FusionSDK.getInstance().getAppKey());
        info.setSubChannelId(FusionSDK.getInstance().getSubChannelId() + "");

        // The order time is the server time fetched in payPrepare, not the device clock.
        info.setTime(sequence);

        info.setUKey(token.getUKey());
        info.setCpOrderId(parameters.getCpOrderId());
        info.setExtraData(this.extraData);
        info.setPrice(parameters.getPrice());
        info.setRoleId(parameters.getRoleId());
        info.setRoleName(parameters.getRoleName());
        info.setServerId(parameters.getServerId() + "");
        info.setServerName(parameters.getServerName());
        info.setNotifyUrl(parameters.getNotifyUrl());
        info.setProductId(parameters.getProductId());
        info.setProductName(parameters.getProductName());
        info.setProductDesc(parameters.getProductDesc());
        // The product subject repeats the product name.
        info.setProductSubject(parameters.getProductName());
        info.setExtension(parameters.getExtension());
        info.setSignContent(cpOrderSign);
        info.setFixedPayments(parameters.isFixedPayments());

        // These defaults are sent below version 1013. For example, versionCode 1012 leaves zone -1
        // and an empty description.
        int sdkZone = -1;
        String sdkZoneDesc = "";

        int versionCode = FusionSDK.versionCode();
        // Zone information is only sent from SDK version 1013 on
        if (versionCode >= 1013) {

            // The empty-string prefix turns the zone id into a string for convertToNumber, which
            // falls back to -1 when the id is not numeric.
            sdkZone = Numeric.convertToNumber("" + FusionSDK.getInstance().getZoneId(), -1);
            sdkZoneDesc = FusionSDK.getInstance().getZoneDesc();
        }

        info.setZoneId(sdkZone);
        info.setZoneDesc(sdkZoneDesc);
        info.setSdkVersion("" + versionCode);
        info.setAccessSdkVersion(FusionSDK.getInstance().getAccessSdkVersionCode());

        info.setWidthPixels(LazyDevice.getInstance().getWidthPixels());
        info.setHeightPixels(LazyDevice.getInstance().getHeightPixels());
        info.setDensity(LazyDevice.getInstance().getDensity());
        info.setDensityDpi(LazyDevice.getInstance().getDensityDpi());
        info.setScaledDensity(LazyDevice.getInstance().getScaledDensity());

        // Each request takes a fresh sequence number, which every callback removes again using the
        // request id it receives.
        ApiClient.requestOrder(mContext, SequenceNumber.getInstance().getSequenceNumber(), info, new NetworkListener() {

            // onFinish routes here after casting its result to OrderInfo, and the order's fields
            // plus the original context and parameters are passed on.
            public void onOrderCreated(int request, OrderInfo order, Bundle bundle) {

                SequenceNumber.getInstance().removeSequenceNumber(request);
                Log.i(LOG_TAG, "");

                PayOrderDelegate.this.dispatchPay(
                        context,
                        order.getOrderId(),
                        order.getCpOrderId(),
                        order.getUkey(),
                        order.getTm(),
                        order.getSpecialPara(),
                        order.getSignPara(),
                        order.getSign(),
                        order.getExt(),
                        parameters
                );
            }

            @Override
            public void onError(int request, int error, String message, Bundle bundle) {

                SequenceNumber.getInstance().removeSequenceNumber(request);
                Log.w(LOG_TAG, "#* WW: 下单失败(Code: 2): " + message + "(" + error + ")");

                // The <2> suffix marks a failure in order creation, as opposed to <1> for the
                // server-time step.
                message = message + "<2>";
                FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, message);
            }

            @Override
            public void onFinish(int request, Object result, Bundle bundle) {

                onOrderCreated(request, (OrderInfo) result, bundle);
            }
        });
    }

    /**
     * Only forwards the order fields returned by the server, together with the caller's context
     * and parameters, to FusionSDK.pay.
     */
    private void dispatchPay(Context context, String orderId, String cpOrderId, String ukey, String tm, String specialPara, String signPara, String sign, String ext, PaymentParameters parameters) {

        FusionSDK.pay(context, orderId, cpOrderId, ukey, tm, specialPara, signPara, sign, ext, parameters);
    }

    public void payPrepare(final Context context, String extraData, final PaymentParameters parameters) {

        SequenceNumber.getInstance().cancelRequest(SequenceNumber.GROUP_PAY_REQUEST);

        // This is stored before the context check, so it is kept even when the flow stops early.
        this.extraData = extraData;
        Context mContext = context.getApplicationContext();

        if (null == mContext) {

            FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, "");
            return;
        }

        ApiClient.requestTime(mContext, SequenceNumber.getInstance().getSequenceNumber(), new NetworkListener() {

            public void onServerTime(int request, TimeInfo info, Bundle bundle) {

                SequenceNumber.getInstance().removeSequenceNumber(request);
                // The server time becomes the task's sequence, and the task is posted to the main
                // thread instead of running inside this callback.
                PayTask payTask = new PayTask(context, info.getTime(), parameters);
                FusionSDK.getInstance().runOnMainThread(payTask);
            }

            @Override
            public void onError(int request, int error, String message, Bundle bundle) {

                SequenceNumber.getInstance().removeSequenceNumber(request);
                Log.w(LOG_TAG, "#* WW: 下单失败(Code: 1): " + message + "(" + error + ")");

                // The <1> suffix marks a failure at the server-time step.
                message = message + "<1>";
                FusionSDK.getInstance().onPayResult(FusionCode.CODE_PAY_FAIL, message);
            }

            @Override
            public void onFinish(int request, Object result, Bundle bundle) {

                // A successful time response is cast to TimeInfo and handled by onServerTime.
                onServerTime(request, (TimeInfo) result, bundle);
            }
        });
    }
}
