/*
 * Gives every lifecycle step of BaseTUserPay an empty body, so a subclass overrides only the steps
 * its channel needs and the other steps do nothing.
 */
package com.obmenia.third;

import com.obmenia.PayParams;

/**
 * BaseTUserPay with empty steps, so a channel SDK class (Tsdk) can call super for the steps it
 * writes over.
 */
public abstract class SDKAdapter extends BaseTUserPay {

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
	protected void exit() {
	}
}
