/*
 * Base class for payment plugins. A subclass calls payPrepare, which hands this class's sign
 * adapter to a private PayOrderDelegate and starts the server-time-then-order flow. The subclass
 * supplies the sign string for each order through getSignContent.
 */
package com.galsavan.android.fusion.open.helper;

import android.app.Activity;
import android.content.Context;

import com.galsavan.android.fusion.open.iface.IPluginPay;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.purchase.PayOrderDelegate;

public abstract class FusionPluginPayHelper implements IPluginPay {

    private static final String TAG = "FusionPluginPayHelper";

    private PayOrderDelegate payDelegate = new PayOrderDelegate();

    /**
     * Adapter that forwards to the abstract getSignContent, so the delegate reaches the subclass
     * without the subclass implementing the interface itself.
     */
    private PurchaseHelper.IPurchaseHelperDelegate signDelegate = new PurchaseHelper.IPurchaseHelperDelegate() {

        @Override
        public String getSignContent(PaymentParameters parameters) {

            return FusionPluginPayHelper.this.getSignContent(parameters);
        }
    };

    @Override
    public void pay(Activity activity, PaymentParameters parameters) {

    }

    protected void payPrepare(Context context, String extraData, PaymentParameters parameters) {

        // The adapter is set before the flow starts. The delegate reads it only later, in
        // requestOrder, after the server time has returned.
        payDelegate.setSignDelegate(signDelegate);
        payDelegate.payPrepare(context, extraData, parameters);
    }

    @Override
    public abstract boolean isSupportMethod(String method);

    protected abstract void pay(String orderId, String cpOrderId, String ukey, String sign, String ext, PaymentParameters parameters);

    protected abstract String getSignContent(PaymentParameters parameters);
}
