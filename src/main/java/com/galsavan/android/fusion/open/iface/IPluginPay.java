/*
 * Payment plugin contract, identified by PLUGIN_TYPE 2, covering payment and the consumption of a
 * purchase receipt.
 */
package com.galsavan.android.fusion.open.iface;

import android.app.Activity;

import com.galsavan.android.fusion.open.parameters.PaymentParameters;

public interface IPluginPay extends IPluginBase {

    int PLUGIN_TYPE = 2;

    void pay(Activity activity, PaymentParameters parameters);

    void consumeItem(String receipt);
}
