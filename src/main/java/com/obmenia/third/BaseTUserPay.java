/*
 * Drives a third-party login and payment SDK through a fixed lifecycle, while subclasses supply
 * the concrete init, login, logout and pay calls. Progress is held in one static SDKState shared
 * by every instance. initSucc and loginSucc are the hooks that advance it, and results go to BeSdk
 * with numeric codes. A login requested before init completes is held by the loginPending flag and
 * replayed after initSucc.
 */
package com.obmenia.third;

import android.app.Activity;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;
import com.obmenia.LoginGuard;
import com.obmenia.sdk.log.Log;

public abstract class BaseTUserPay {
	public static SDKState state = SDKState.StateDefault;
	protected Activity				activity;
	private final String			logTag		= "buer";
	private boolean					loginPending;

	private void loadParams(SDKParams params) {
		Log.i(logTag, "f get params");
		getParams(params);
	}

	protected abstract void getParams(SDKParams params);

	public void initSDK(Activity context, SDKParams sdkParams) {
		this.activity = context;
		initSDK(sdkParams);
	}

	public void initSDK(SDKParams sdkParams) {
		loadParams(sdkParams);
		Log.i(logTag, "f initThird sdk");
		state = SDKState.StateIniting;
		init();
		// If init finished synchronously by calling initSucc, the deferred login runs now.
		// Otherwise the state is still StateIniting, and loginSDK only keeps the request pending
		// without starting init again.
		if (loginPending) {
			loginSDK();
		}
	}

	protected abstract void init();

	protected abstract void login();

	public void loginSDK() {
		Log.i(logTag, "f login sdk");
		if (!isInited()) {
			Log.e(logTag, "not initThird");
			// Remembers the login request and starts init unless it is running already; initSDK
			// or initSucc calls loginSDK again once init has finished.
			loginPending = true;
			if (state != SDKState.StateIniting) init();
			return;
		}
		// When the guard refuses, nothing changes: state and loginPending keep their current
		// values.
		if (!LoginGuard.check(BeSdk.getInstance().getApplication())) {
			return;
		}
		loginPending = false;
		state=SDKState.StateLogin;
		login();
	}

	protected abstract void logout();

	public void logoutSDK() {
		Log.i(logTag, "f logout sdk");
		logout();
	}

	public void paySDK(PayParams data) {
		Log.i(logTag, "f pay sdk");
		pay(data);
	}

	protected abstract void pay(PayParams data);

	protected abstract void submitExtraData(UserExtraData data);

	protected abstract void exit();

	private boolean isInited() {
		return state.ordinal() >= SDKState.StateInited.ordinal();
	}
	
	public boolean isLogined() {
		return state.ordinal() >= SDKState.StateLogined.ordinal();
	}
	
	/**
	 * True only in StateLogin, that is after login was started and before loginSucc.
	 */
	public boolean isInvokeLogin() {
		return state.ordinal() >= SDKState.StateLogin.ordinal()
				&& state.ordinal() < SDKState.StateLogined.ordinal() ;
	}

	/**
	 * Reports only; the shared state is not moved back on logout.
	 */
	protected void logoutSucc() {
		BeSdk.getInstance().onResult(8,
				"logout success");
	}

	protected void initSucc() {
		state=SDKState.StateInited;
		BeSdk.getInstance().onResult(1,
				"initThird success");
		Log.i(logTag, "initThird success");
		if (loginPending) {
			loginSDK();
		}
	}

	protected void paySucc(PayParams data) {
		BeSdk.getInstance().onPayResult(10,
				"pay success", data);
	}

	protected void payFail(String msg,PayParams data) {
		BeSdk.getInstance().onPayResult(11, msg,data);
	}

	protected void payCancel(PayParams data) {
		BeSdk.getInstance().onPayResult(33,
				"pay cancel", data);
	}

	protected void loginSucc() {
		state=SDKState.StateLogined;
	}

	protected void exitSucc() {
		BeSdk.getInstance().onResult(34, "exit success");
	}
	
    /**
     * isInited, isLogined and isInvokeLogin compare ordinals, so this declaration order is the
     * lifecycle order, and reordering the constants changes their results.
     */
    protected enum  SDKState{
        StateDefault,StateIniting,StateInited,StateLogin,StateLogined
    }

}
