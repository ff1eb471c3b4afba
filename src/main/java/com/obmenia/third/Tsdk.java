/*
 * Bridges YSDK login, payment and role reporting to BeSdk through one lazily created instance.
 * init registers the YSDK callbacks and an auth listener. login either restores a stored login
 * record or opens the login chooser, and letUserLogin stores the tokens and sends them to BeSdk as
 * JSON. pay keeps the PayParams, and initPay refreshes the tokens into a YsdkPayBean together with
 * the values read by getParams, then starts QueryTask. QueryTask calls back payByBalance,
 * payByYsdk or payCallback. The inherited state field moves between inited, logging in and logged
 * in as these steps run.
 */
package com.obmenia.third;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.text.TextUtils;

import com.obmenia.ActivityCallbackAdapter;
import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.ExtLoginResult;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.utils.CommonUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;

public class Tsdk extends SDKAdapter{
	/**
	 * Boxed value read from WG_FIXEDPAY and copied unchanged into each YsdkPayBean.
	 */
	private Boolean	 fixedPay;
	private String    coinIconName;
	private boolean multiServers;
	private String queryUrl;
	private String payUrl;
	/**
	 * Read from WG_RATIO; QueryTask divides the queried balance by it.
	 */
	private int ratio;
	/**
	 * Built by the latest initPay; payByYsdk and payByBalance reuse it, so they always act on the
	 * most recent payment.
	 */
	private YsdkPayBean ysdkPayBean;

	private Tsdk() {
	};

	private static Tsdk mInstance;

	public static final int LOGIN_TYPE_QQ = 1;
	public static final int LOGIN_TYPE_WX = 2;


	public static final int REQ_TYPE_QUERY = 1;
	public static final int REQ_TYPE_CHARGE = 2;


	private AlertDialog.Builder mexitDialog;

	/**
	 * Login record shared by auto-login, logout and initPay; initPay refills it through
	 * YSDKApi.getLoginRecord, so it has to be non-null by then.
	 */
	private UserLoginRet mRet;
	private String pf;
	private String pfKey;
	private String openId;
	private String openKey;
	/**
	 * Starts empty and is set only for platform 2 logins, so QQ logins send an empty refreshToken.
	 */
	private String refreshToken = "";
	private String payToken;
	private String accessToken;
	private String zoneID;

	/**
	 * Order of the current payment; payCallback reports against it, so a later pay call replaces
	 * the order that results are reported for.
	 */
	private PayParams payData;

	private boolean isNeedNewIntent = true;
	public boolean isNeedNewIntent() {
		return isNeedNewIntent;
	}

	public void setNeedNewIntent(boolean isNeedNewIntent) {
		this.isNeedNewIntent = isNeedNewIntent;
	}

	/**
	 * Creates the instance on first call; the constructor is private, so all callers share this
	 * instance's state.
	 */
	public static Tsdk getInstance() {
		if (mInstance == null) {
			mInstance = new Tsdk();
		}
		return mInstance;
	}


	@Override
	public void getParams(SDKParams params) {
		Log.i("s get params");
		fixedPay =params.getBoolean("WG_FIXEDPAY");
		coinIconName =params.getString("WG_COIN_ICON_NAME");
		// A missing or empty icon name falls back to coin_icon.
		if(TextUtils.isEmpty(coinIconName)){
			coinIconName = "coin_icon";
		}
		multiServers = params.getBoolean("WG_MULTI_SERVERS");
		queryUrl = "https://pay.example/api/ysdk/query.php";
		payUrl = "https://pay.example/api/ysdk/callback.php";
		ratio = params.getInt("WG_RATIO");
		Log.i("fixedPay : " + fixedPay);
		Log.i("coinIconName : " + coinIconName);
		Log.i("multiServers : " + multiServers);
		Log.i("ratio : " + ratio);
	}
	
	

	@Override
	public void init() {
		super.init();
		// onDestroy ends the anti-addiction timer, and onActivityResult forwards the activity
		// result to YSDK.
		BeSdk.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
			@Override
			public void onDestroy(Activity act) {
				Log.i("ysdk onDestroy");
				YSDKApi.setAntiAddictGameEnd();
			}
			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				Log.i("YSDKApi.onActivityResult>>" + requestCode + resultCode);
				YSDKApi.onActivityResult(requestCode, resultCode, data);
			}
		});
		
		// The main activity is registered before YSDKApi.init, and one YSDKCallback serves all
		// four listener registrations below.
		YSDKApi.setMainActivity(activity.getClass().getName());
		YSDKApi.init();

		YSDKCallback callback=new YSDKCallback(activity);
		YSDKApi.setUserListener(callback);
		YSDKApi.setBuglyListener(callback);
		YSDKApi.setAntiAddictListener(callback);
		YSDKApi.setAntiRegisterWindowCloseListener(callback);
		BeSdk.getInstance().setOnAuthResultListener(new BeSdk.onThirdSDKAuthResultListener() {
			
			@Override
			public void onAuthResult(boolean isSuccess, int rescode, String message,
					ExtLoginResult result) {
				// These three result codes undo the YSDK login and return with state unchanged.
				// Any other code marks the adapter logged in and starts the anti-addiction timer,
				// without checking isSuccess.
				if(rescode==401||rescode == 100000||rescode == 100002)
				{
					YSDKApi.logout();
					return;
				}
				state = BaseTUserPay.SDKState.StateLogined;
				
				Log.e("ysdk 开始时长统计");
				YSDKApi.setAntiAddictGameStart();
			}
		});
		// Marked inited only after all listeners are in place; BeSdk is then told with code 1.
		state = BaseTUserPay.SDKState.StateInited;
		Log.i("init success");
		BeSdk.getInstance().onResult(1, "init success");
	
	}
	
	@Override
	public void login() {
		super.login();
		Log.i("s login sdk");
		state = BaseTUserPay.SDKState.StateLogin;
		// checkIsAutoLogin may complete the login from the stored record; the chooser dialog opens
		// only when it returns false.
		boolean isAuto = checkIsAutoLogin(mRet);
		if (!isAuto) {
			Log.i("!checkIsAutoLogin");
			startLoginChooseActivity();
		}
	}


	/**
	 * Starts a YSDK login for the chosen type only when getPlatform reports None. If the same
	 * platform is already recorded, nothing happens; if the other one is, BeSdk gets auth result
	 * 5. For example, choosing QQ while a WX record exists reports the QQ retry message.
	 */
	public void login(int loginType) {
		ePlatform pf = getPlatform();
		Log.i("loginType : 1:QQ，2:wx ： " + loginType);
		Log.i("platform :  " + pf);

		switch (loginType) {
		case LOGIN_TYPE_QQ:
			switch (pf) {
			case None:
				Log.i("user qq");
				YSDKApi.login(ePlatform.QQ);
				Log.i("user qq 2");
				break;
			case QQ:
				break;
			default:
				BeSdk.getInstance().onAuthResult(5, "请重新点击QQ登录", new SDKUser(), true);
				break;
			}

			break;
		case LOGIN_TYPE_WX:
			switch (pf) {
			case None:
				Log.i("user wx");
				YSDKApi.login(ePlatform.WX);
				break;
			case WX:
				break;
			default:
				BeSdk.getInstance().onAuthResult(5, "请重新点击微信登录", new SDKUser(), true);
				break;
			}
			break;
		default:

			break;
		}
	}

	/**
	 * check if need to auto login.
	 * 
	 * @param ret
	 * @return
	 */
	private boolean checkIsAutoLogin(UserLoginRet ret) {
		// A null argument is replaced by a fresh record, but mRet is assigned only when
		// letUserLogin runs, on auto-login.
		if (ret == null) {
			ret = new UserLoginRet();
		}
		YSDKApi.getLoginRecord(ret);
		Log.e("checkIsAutoLogin , ret is " + ret.toString());
		return LoginRet(ret);
	}

	public void setUserLoginRet(UserLoginRet ret) {
		mRet = ret;
	}

	@Override
	public void logout() {
		super.logout();
		Log.i("s logout sdk");
		// Calling logout before login returns right after the parent call, without touching YSDK
		// or notifying BeSdk.
		if (!isLogined()) {
			Log.i("s logout sdk , but  hasn't logined ,just inited ,  so return");
			return;
		}
		YSDKApi.logout();
		// 退出登陆时，清空登录信息
		YSDKApi.getLoginRecord(mRet);
		// After the YSDK logout the adapter drops back to inited, and BeSdk gets code 8.
		state = BaseTUserPay.SDKState.StateInited;
		BeSdk.getInstance().onResult(8, "logout success");
	}

	/**
	 * 根据登录记录决定是否自动登录, flag 为 0 或 3103 时直接登录, 否则登出.
	 * 
	 * @param ret
	 *            登录记录
	 * @return 是否已自动登录
	 */
	private boolean LoginRet(UserLoginRet ret) {
		Log.i("auto ret.flag : " + ret.flag);
		boolean isAutoLogin = false;
		// Any other flag ends the YSDK session, so login() goes on to show the chooser.
		switch (ret.flag) {
		case 0:
		case 3103:
			Log.i("auto : " + ret.flag);
			isAutoLogin = true;
			letUserLogin(ret);
			break;
		default:
			Log.i("auto : " + ret.flag);
			YSDKApi.logout();
			break;
		}
		return isAutoLogin;
	}
	
	/**
	 * letUserLogin
	 * @param ret
	 */
	public void letUserLogin(UserLoginRet ret) {
		mRet = ret;
		Log.d("letUserLogin flag: " + ret.flag);
		Log.d("platform: " + ret.platform);
		openId = ret.open_id;
		Log.i("openId : " + openId);
		int loginType = -1;
		// Platform 1 uses the pay token as openKey, and platform 2 uses the access token plus the
		// refresh token. Any other platform leaves loginType at -1 and keeps the previous openKey.
		if (ret.platform == 1) {
			loginType = LOGIN_TYPE_QQ;
			openKey = ret.getPayToken();
		} else if (ret.platform == 2) {
			loginType = LOGIN_TYPE_WX;
			openKey = ret.getAccessToken();
			refreshToken = ret.getRefreshToken();
		}
		// pf and pfKey must be stored before encodeLoginResult, which reads these fields instead
		// of taking them as arguments.
		pf = ret.pf;
		Log.i("pf : " + pf);
		pfKey = ret.pf_key;
		Log.i("pfKey : " + pfKey);
		payToken = ret.getPayToken();
		accessToken = ret.getAccessToken();
		
		String result = encodeLoginResult(loginType,ret.open_id,refreshToken,CommonUtils.getAgentId(BeSdk.getInstance().getApplication()),
				CommonUtils.getSiteId(BeSdk.getInstance().getApplication()),openKey,accessToken,payToken);
		Log.i("now to gettoken");
		// State is set to logged in before BeSdk.onLoginResult, so code run from that call already
		// sees it.
		state = BaseTUserPay.SDKState.StateLogined;
		
		BeSdk.getInstance().onLoginResult(activity, result, true);
	}
	
	
	private String encodeLoginResult(int accountType, String openid, String refreshToken,
			String agentId, String siteId, String openkey, String accesstoken, String paytoken) {
		JSONObject jsonObject = new JSONObject();
		// If a put throws, the exception is printed and the fields added so far are still
		// returned.
		try {
			jsonObject.put("accountType", accountType);
			jsonObject.put("openid", openid);
			jsonObject.put("openkey", openkey);
			jsonObject.put("pf", pf);
			jsonObject.put("pfkey", pfKey);
			jsonObject.put("refreshToken", refreshToken);
			jsonObject.put("paytoken", paytoken);
			jsonObject.put("uuid", CommonUtils.getDeviceParams(BeSdk.getInstance().getApplication()));
			jsonObject.put("agent_id", agentId);
			jsonObject.put("site_id", siteId);
			jsonObject.put("accesstoken", accesstoken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public void pay(PayParams data) {
		super.pay(data);
		// payData is stored before initPay, because both the bean and the later payCallback read
		// it.
		payData = data;
			
		initPay();
	}
	
	/**
	 * 支付结果回调, code 为 10 表示成功, 33 表示取消.
	 * @param code
	 */
	public void payCallback(int code,String verifyResult){
		if(code == 10){
			paySucc(payData);
		}else if(code == 33){
			payCancel(payData);
		}else{
			// Any other code, such as 11 from QueryTask, becomes payFail with verifyResult as the
			// message.
			payFail(verifyResult, payData);
		}
	}
	
	/**
	 * 退出sdk.
	 */
	@Override
	public void exit() {
		super.exit();
		Log.i("exit sdk");
		// exitSucc goes through runOnUiThread, so it always executes on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				exitSucc();
			}
		});

	}
	
	/**
	 * 获取当前YSDK 平台
	 */
	public static ePlatform getPlatform() {
		// Reads a fresh record on each call; a flag other than 0 yields None even when a platform
		// is stored.
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		if (ret.flag == 0) {
			return ePlatform.getEnum(ret.platform);
		} else {
			return ePlatform.None;
		}
	}
	
	ChooseLoginTypeDialog loginDialog;
	public void startLoginChooseActivity() {
		FragmentManager fm = activity.getFragmentManager();
		// One dialog instance is reused. It is added under the tag logindialog only when it is not
		// already added, visible, removing or tagged. commitAllowingStateLoss keeps the commit
		// from throwing after the activity state is saved.
		if (loginDialog == null) {
			loginDialog = new ChooseLoginTypeDialog();
		}
		FragmentTransaction transaction = fm.beginTransaction();
		if (loginDialog.isAdded() || loginDialog.isVisible()
				|| loginDialog.isRemoving() || loginDialog.getTag() != null) {
			Log.i("ChooseLoginTypeDialog is showing!");
		} else {
			transaction.add(loginDialog, "logindialog").commitAllowingStateLoss();
		}
	}

	private void initPay() {
		// Each payment re-reads the login record into mRet so the tokens are current, while pf and
		// pfKey come from YSDKApi rather than the record.
		YSDKApi.getLoginRecord(mRet);
		openId = mRet.open_id;
		if (mRet.platform == 1) {
			openKey = mRet.getPayToken();
		} else if (mRet.platform == 2) {
			openKey = mRet.getAccessToken();
			refreshToken = mRet.getRefreshToken();
		}
		pf = YSDKApi.getPf();
		pfKey = YSDKApi.getPfKey();
		payToken = mRet.getPayToken();
		accessToken = mRet.getAccessToken();

		ysdkPayBean = new YsdkPayBean();
		ysdkPayBean.setAccesstoken(accessToken);
		ysdkPayBean.setPaytoken(payToken);
		ysdkPayBean.setPf(pf);
		ysdkPayBean.setPfkey(pfKey);
		ysdkPayBean.setOpenID(openId);
		ysdkPayBean.setOpenKey(openKey);
		ysdkPayBean.setRatio(ratio);
		// accountType is "1" for WeChat and "0" otherwise, decided by a fresh getPlatform call.
		ysdkPayBean.setAccountType(getPlatform()==ePlatform.WX?"1":"0");
		// With multiple servers the zone is the order's server ID; otherwise it is always "1".
		if (multiServers) {
			ysdkPayBean.setZoneid(payData.getServerId());
		} else {
			ysdkPayBean.setZoneid("1");
		}
		ysdkPayBean.setQueryUrl(queryUrl);
		ysdkPayBean.setPayUrl(payUrl);
		ysdkPayBean.setFixedPay(fixedPay);
		ysdkPayBean.setCoinIconName(coinIconName);
		ysdkPayBean.setPayParams(payData);
		Log.e("YsdkPayBean"+ysdkPayBean.toString());
		new QueryTask().queryBalance(activity,ysdkPayBean);
	}

	/**
	 * 通过 YSDK 支付, 可抵扣部分余额
	 */
	public void payByYsdk(int balance) {
		// balance is forwarded unchanged; QueryTask passes either 0 or the raw queried money.
		new PayTask().pay(activity,ysdkPayBean,balance);
	}

	/**
	 * 使用余额支付
	 */
	public void payByBalance() {
		new PayTask().sendPayResult(activity,ysdkPayBean);
	}


	@Override
	public void submitExtraData(UserExtraData data) {
		int type = data.getDataType();
		
		// Only data types 2, 3 and 4 are reported. The role level must parse as a long, a parse
		// failure or YSDK error is only logged, and the time argument is in seconds.
		if(type == 2|| type == 3|| type == 4) {
			try {
				YSDKApi.reportGameRoleInfo(data.getServerID(), data.getServerName(), data.getRoleID(),
						data.getRoleName(), data.getRoleCreateTime(), Long.parseLong(data.getRoleLevel()), System.currentTimeMillis()/1000,
						null);
				Log.i("submitExtraData success:"+data.getDataType());
			} catch (Exception e) {
				Log.e(e.getMessage());
			}
		}
	}



	

}
