/*
 * Wraps the account plugin built by PluginFactory and forwards login, logout, user-center and
 * similar calls to it. init must run first; until it succeeds plugin is null and each call returns
 * without effect, some after logging an error. initState records how far init got, and login uses
 * it to explain a missing plugin.
 */
package com.galsavan.android.fusion.plugin;

import android.app.Activity;
import android.util.Log;

import com.galsavan.android.fusion.open.helper.FusionPluginUserHelper;
import com.galsavan.android.fusion.open.iface.IPluginUser;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;

import java.util.concurrent.atomic.AtomicInteger;

public class UserManager {
	public static final String TAG = "Fusion_" + UserManager.class.getSimpleName();

	private IPluginUser plugin;
	// -1: 未初始化，0: 初始化中或失败，1: 初始化成功
	private AtomicInteger initState = new AtomicInteger(-1);

	public void init() {
		// initState goes from -1 to 0 at the start and to 1 only when a plugin was built; a plugin
		// that is also a FusionPluginUserHelper gets its own init after the state is already 1.
		initState.set(0);
		plugin = (IPluginUser) PluginFactory.getInstance().initPlugin(IPluginUser.PLUGIN_TYPE);
		if (plugin == null) {
			Log.e(TAG, "##F EE: init [1] failed!");
			return;
		}
		initState.set(1);
		if (plugin instanceof FusionPluginUserHelper) {
			((FusionPluginUserHelper) plugin).init();
		}
	}

	public void openUserCenter(Activity activity) {
		if (plugin == null) {
			Log.e(TAG, "# >>> [F] openUserCenter");
			return;
		}

		Log.i(TAG, "# >>> [F] openUserCenter");
		plugin.openUserCenter(activity);
	}

	public void submitExtra(ExtraParameters params) {
		if (plugin == null) {
			Log.e(TAG, "# >>> [F] submit");
			return;
		}

		Log.i(TAG, "# >>> [F] submit");
		plugin.submitExtraData(params);
	}

	public boolean isSupportMethod(String key) {
		if (plugin == null) {
			return false;
		}

		return plugin.isSupportMethod(key);
	}

	public IPluginUser getPlugin() {
		return plugin;
	}

	public void openCustomerService(Activity activity) {
		if (plugin == null) {
			Log.e(TAG, "# >>> [F] openCustomerService");
			return;
		}

		Log.i(TAG, "# >>> [F] openCustomerService");
		plugin.openCustomerService(activity);
	}

	public void login() {
		if (plugin == null) {
			// With no plugin, -1 means init never ran and 0 means it ran but built nothing; state
			// 1 is set only after a plugin exists.
			switch (initState.get()) {
				case -1:
					Log.e(TAG, "# >>> [F] Plugin not initialize.");
					break;
				case 0:
					Log.e(TAG, "# >>> [F] Plugin failed to initialize.");
					break;
				default:
					break;
			}
			Log.e(TAG, "# >>> [F] login <" + initState.get() + ">");
			return;
		}

		Log.i(TAG, "# >>> [F] login <" + initState.get() + ">");
		plugin.login();
	}

	public void switchLogin() {
		if (plugin == null) {
			return;
		}

		plugin.switchLogin();
	}

	public void logout() {
		if (plugin == null) {
			return;
		}

		plugin.logout();
	}

	public void exit() {
		if (plugin == null) {
			Log.e(TAG, "# >>> [F] exit");
			return;
		}

		Log.i(TAG, "# >>> [F] exit");
		plugin.exit();
	}

	public void openForum() {
		if (plugin == null) {
			Log.e(TAG, "# >>> [F] openForum");
			return;
		}

		plugin.openForum();
	}

	public void openVPlayer() {
		if (plugin == null) {
			Log.e(TAG, "# >>> [F] openVPlayer");
			return;
		}

		plugin.openVPlayer();
	}
}
