/*
 * Thin wrapper around its own PayOrderDelegate. setDelegate installs the sign provider and
 * payPrepare starts the order flow. Without a delegate, the order is sent with an empty sign and a
 * failure is also reported.
 */
package com.galsavan.android.fusion.open.helper;

import android.content.Context;

import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.purchase.PayOrderDelegate;

public class PurchaseHelper {

    private static final String TAG = "PurchaseHelper";

    /**
     * Implementations return the sign string that the delegate puts into the order for the given
     * payment.
     */
    public static interface IPurchaseHelperDelegate {

        String getSignContent(PaymentParameters parameters);
    }

    private PayOrderDelegate mPurchaseDelegate = new PayOrderDelegate();

    public void setDelegate(IPurchaseHelperDelegate delegate) {

        mPurchaseDelegate.setSignDelegate(delegate);
    }

    public void payPrepare(Context context, String extraData, PaymentParameters parameters) {

        mPurchaseDelegate.payPrepare(context, extraData, parameters);
    }
}
