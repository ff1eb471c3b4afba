/*
 * Wraps the payment plugin created by PluginFactory and forwards pay and consumeItem calls to it
 * once init has run.
 */
package com.galsavan.android.fusion.plugin;

import android.app.Activity;
import android.util.Log;

import com.galsavan.android.fusion.open.iface.IPluginPay;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;

public class PayManager {
	public static final String TAG = "Fusion_" + PayManager.class.getSimpleName();

	private IPluginPay plugin;

	/**
	 * Builds the plugin for IPluginPay.PLUGIN_TYPE; on failure plugin stays null and every later
	 * call returns without effect.
	 */
	public void init() {
		plugin = (IPluginPay) PluginFactory.getInstance().initPlugin(IPluginPay.PLUGIN_TYPE);
		if (plugin == null) {
			Log.e(TAG, "# >>> [F] init [2] failed!");
			return;
		}
	}

	public void pay(final Activity activity, PaymentParameters params) {
		if (plugin == null) {
			Log.i(TAG, "# >>> [F] mPlugin == null: ");
			return;
		}

		// params is read without a null check, so a null params throws here before the plugin is
		// called.
		Log.i(TAG, "# >>> [F] is fixed: " + params.isFixedPayments());
		plugin.pay(activity, params);
	}

	public void consumeItem(String itemID) {
		if (plugin == null) {
			return;
		}

		Log.i(TAG, "# >>> [F] consumeItem,消耗商品: ");
		plugin.consumeItem(itemID);
	}

	public IPluginPay getPlugin() {
		return plugin;
	}
}
