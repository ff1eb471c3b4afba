/*
 * Deprecated launcher holder whose constructor only logs and calls an empty initializer, so this
 * class never assigns the static mFristActivity.
 */
package com.obmenia.third;

import android.app.Activity;

import com.obmenia.sdk.log.Log;

/**
 * 第三方启动类.
 */
@Deprecated
public class TLauncherActivity{
	public static Activity mFristActivity;
			
	public TLauncherActivity(Activity activity) {
		Log.e("TLauncherActivity constronter");
		initLauncherActivityCallBack(activity);
	}

	private void initLauncherActivityCallBack(Activity mFristActivity) {
		
	}
	

}
