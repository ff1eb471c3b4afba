/*
 * Plugs Tsdk into BeSdk's user adapter. The activity constructor initializes the Tsdk instance
 * with BeSdk's parameters. login, logout, submitExtraData and exit call the parent first and then
 * the matching Tsdk method. isSupportMethod answers from a comma-separated control list.
 */
package com.obmenia.third;

import android.app.Activity;

import com.obmenia.BeSdk;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.utils.Arrays;
import com.obmenia.sdk.utils.CommonUtils;

import java.util.ArrayList;

public class UserAdapter extends com.obmenia.UserAdapter{
	public UserAdapter() {};
	public UserAdapter(Activity activity) {
		Tsdk.getInstance().initSDK(activity, BeSdk.getInstance().getSDKParams());
	}

	@Override
	public void login() {
		super.login();
		Tsdk.getInstance().loginSDK();
	}
	
	@Override
	public void logout() {
		super.logout();
		Tsdk.getInstance().logoutSDK();
	}
	
	@Override
	public void submitExtraData(UserExtraData data) {
		super.submitExtraData(data);
		Tsdk.getInstance().submitExtraData(data);
	}
	@Override
	public void exit() {
		super.exit();
		Tsdk.getInstance().exit();
	}
	
	@Override
	public boolean isSupportMethod(String methodName) {
		// The control type is split on commas, so "login,pay" gives login and pay. A string
		// without commas becomes one entry, and a trailing comma adds an empty entry.
		// Arrays.contain then checks methodName against the entries.
		String controlType = CommonUtils.getControlType(BeSdk.getInstance().getApplication());
		ArrayList<String> typeList = new ArrayList<String>();
		// 按逗号拆分支持的方法列表
		while (controlType.contains(",")) {
			int p = controlType.indexOf(",");
			String sub = controlType.substring(0, p);
			controlType = controlType.substring(controlType.indexOf(",") + 1,
					controlType.length());
			typeList.add(sub);
		}
		typeList.add(controlType);

		String[] types = new String[typeList.size()];
		for (int i = 0; i < typeList.size(); i++) {
			types[i] = typeList.get(i);
		}

		return Arrays.contain(types, methodName);
	}
}
