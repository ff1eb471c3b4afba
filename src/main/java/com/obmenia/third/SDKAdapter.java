package com.obmenia.third;

import com.obmenia.PayParams;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;

/**
 * BaseTUserPay with empty steps, so a channel SDK class overrides only the steps it needs.
 */
public abstract class SDKAdapter extends BaseTUserPay {

	@Override
	protected void getParams(SDKParams params) {
	}

	@Override
	protected void init() {
	}

	@Override
	protected void login() {
	}

	@Override
	protected void logout() {
	}

	@Override
	protected void pay(PayParams data) {
	}

	@Override
	protected void submitExtraData(UserExtraData data) {
	}

	@Override
	protected void exit() {
	}
}
