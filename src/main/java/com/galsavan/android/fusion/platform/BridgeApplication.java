/*
 * Forwards each application lifecycle event to the FusionSDK singleton. For attach, create,
 * configuration change and terminate, ApplicationInterceptor is asked first, and when it returns
 * true the FusionSDK call is skipped. Low-memory and trim-memory events go straight to FusionSDK.
 * Every override calls the superclass before doing anything else.
 */
package com.galsavan.android.fusion.platform;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.obmenia.BeApplication;
import com.obmenia.sdk.BeApi;
import com.facebook.soloader.SoLoader;
import com.galsavan.android.base.multidex.MultiDexInstaller;
import com.galsavan.android.common.ApplicationInterceptor;
import com.galsavan.android.fusion.FusionSDK;

/*
 * 接入方Application,继承@BeApplication
 * 在src/main/AndroidManifest.xml中配置@application name
 */

public class BridgeApplication extends BeApplication {
	private static final String TAG = BridgeApplication.class.getSimpleName();

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Log.i(TAG, "# >>> [P] attachBaseContext");

		if (ApplicationInterceptor.getInstance().handleAttachBaseContext(this, base)) {
			return;
		}
		// Multidex install and SoLoader setup come after the interceptor check, so an intercepted
		// attach skips them as well as the FusionSDK hooks.
		MultiDexInstaller.install(this);
		SoLoader.init(this, false);

		// The compatibility flag is set before the attach hook runs.
		FusionSDK.getInstance().setOnCreateCompatible(true);
		FusionSDK.getInstance().onAppAttachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Portrait orientation is requested before the interceptor check, so it is set even when
		// the interceptor consumes onCreate.
		BeApi.getInstance().setScreenOrientation(BeApi.SCREEN_ORIENTATION_PORTRAIT);
		Log.i(TAG, "# >>> [P] onCreate");

		if (ApplicationInterceptor.getInstance().handleOnCreate(this)) return;
		FusionSDK.getInstance().onAppCreate(this);
	}

	// 当配置发生改变时执行此方法
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (ApplicationInterceptor.getInstance().handleOnConfigurationChanged(this, newConfig)) {
			return;
		}
		FusionSDK.getInstance().onAppConfigurationChanged(this, newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		FusionSDK.getInstance().onLowMemory(this);
	}

	@Override
    public void onTerminate() {
		super.onTerminate();
	    if(ApplicationInterceptor.getInstance().handleOnTerminate(this)) {
			return;
		}
	    FusionSDK.getInstance().onTerminate(this);
    }

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		FusionSDK.getInstance().onTrimMemory(this, level);
	}
}
