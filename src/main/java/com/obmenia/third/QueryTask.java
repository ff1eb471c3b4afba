/*
 * Queries the player's stored balance before a YSDK payment and routes the purchase from the
 * answer. queryBalance signs the request fields and posts them to the bean's query URL while a
 * progress dialog shows. A network error reports failure through Tsdk.payCallback, and a parsed
 * reply goes to QueryResult. QueryResult then offers a full balance payment, offers to use part of
 * the balance, falls through to a plain YSDK payment, or shows a re-login prompt when state is not
 * 1. The balance outcomes call Tsdk.payByBalance or payByYsdk, which read Tsdk's own ysdkPayBean,
 * so Tsdk.initPay sets that bean before it starts this task.
 */
package com.obmenia.third;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.obmenia.BeSdk;
import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class QueryTask {

	/**
	 * Needs queryParams.getPayParams() and a BeSdk user to be present, since the order ID and user
	 * ID are read before the request is built.
	 */
	public void queryBalance(final Activity activity,final YsdkPayBean queryParams) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("orderID", queryParams.getPayParams().getOrderID());
		params.put("channelID", BaseInfo.gChannelId);
		// The user ID is turned into a string by concatenation because the map holds only strings.
		params.put("userID", BeSdk.getInstance().getUser().getUserID()+"");
		params.put("accountType", queryParams.getAccountType());
		params.put("openID", queryParams.getOpenID());
		params.put("openKey", queryParams.getOpenKey());
		params.put("pf", queryParams.getPf());
		params.put("pfkey", queryParams.getPfkey());
		params.put("zoneid", queryParams.getZoneid());
		params.put("paytoken", queryParams.getPaytoken());
		params.put("accesstoken", queryParams.getAccesstoken());
		// The generateSign argument is evaluated before put runs, so the signature covers every
		// field above but not the sign key itself.
		params.put("sign", Utils.generateSign(params));
	    // The progress dialog is tied to activity, and the response is parsed into Result and
	    // delivered to one of the two callbacks below.
	    HttpUtils.getInstance().post().url(queryParams.getQueryUrl()).addMapParams(params)
	            .isShowprogressDia(activity,true,"正在查询余额,请稍等")
				.build().execute(new Callback<Result>(Result.class) {
	        @Override
	        protected void onError(int code, String msg, String desc) {
	            ToastUtils.toastShow(activity, "查询失败 "+msg);
	            // Code 11 is neither 10 nor 33, so payCallback treats it as a failure and passes
	            // the message on to payFail.
	            Tsdk.getInstance().payCallback(11, "查询失败 "+msg);
	        }

	        @Override
	        protected void onNext(Result result) {
				QueryResult(activity,queryParams,result);
	        }
	    });		
	}
	
	/**
	 * 解析查询余额返回结果
	 * @param activity
	 * @param queryParams
	 * @param result
	 */
	private void QueryResult(final Activity activity,YsdkPayBean queryParams,Result result)
	{
		try {
			// A state of 1 is the only value treated as a valid query; any other value is handled
			// as an expired token.
			if (result.getState() == 1) {
				final int rmby = result.getMoney();
				Log.d("the left money is " + rmby);
				// A balance of zero or below skips both dialogs and goes straight to a YSDK
				// payment with no deduction.
				if (rmby > 0) {
					// Integer division by the configured ratio: money 250 with ratio 10 gives 25,
					// and money 259 also gives 25.
					final int leftRmby = rmby / queryParams.getRatio();
                    //如果余额大于等于所付的金额，给上去。不足，则补差
                    if (leftRmby >= queryParams.getPayParams().getPrice())
                    {
                        // Reached when leftRmby covers the price, for example 25 against a price
                        // of 20. The dialog is built inside runOnMainThread so the UI work happens
                        // on the main thread, whichever thread delivered the response.
                        BeSdk.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("购买确认");
                                builder.setMessage("您当前拥有" + leftRmby + "元余额，是否使用余额支付？");
                                // A cancelable dialog can be dismissed without pressing either
                                // button; then neither listener runs and no payment call follows.
                                builder.setCancelable(true);
                                builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    	// Confirming pays entirely from the balance:
                                    	// Tsdk.payByBalance hands the stored ysdkPayBean to
                                    	// PayTask.sendPayResult.
                                    	Tsdk.getInstance().payByBalance();
                                    }
                                });
                                builder.setNeutralButton("取  消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    	// Declining the balance still goes ahead, as a YSDK
                                    	// payment with a deduction of 0.
                                    	Tsdk.getInstance().payByYsdk(0);
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                    else
                    {
                        // Reached when leftRmby is below the price, for example 25 against 30, so
                        // the player is asked whether to use the part they have.
                        BeSdk.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("购买确认");
                                builder.setMessage("您当前拥有" + leftRmby + "元余额，是否使用这部分余额？");
                                builder.setCancelable(true);
                                builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    	// Passes rmby, the value before division by the ratio, as
                                    	// the deduction; with money 250 and ratio 10 that is 250,
                                    	// not 25.
                                    	Tsdk.getInstance().payByYsdk(rmby);
                                    }
                                });
                                builder.setNeutralButton("取  消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    	Tsdk.getInstance().payByYsdk(0);
                                    }
                                });
                                builder.show();
                            }
                        });
                    }


 				} else {
					Log.d("the query result is " + JsonUtils.toJson(result));
					Tsdk.getInstance().payByYsdk(0);
				}
			} else {
				// Any state other than 1 leads to the token-expired dialog instead of a payment.
				initErrorVerify(activity);
			}
		}catch(Exception e)
		{
			// Exceptions thrown directly in this method, such as an ArithmeticException when the
			// ratio is 0, are reported as failure code 11. Exceptions inside the posted runnables
			// are not caught here.
			Tsdk.getInstance().payCallback(11, e.getMessage());
			e.printStackTrace();
		}
	}
	

	/**
	 * 当token过期的时候的弹框
	 */
	private void initErrorVerify(Activity activity) {
		final CommonDialog commonDialog = CommonDialog.getInstance();
		// The dialog is not cancelable, so the player must pick one of the two buttons.
		commonDialog.setContent("亲爱的玩家，您好！token已经失效,请重新登录后再进行充值.")
				.setTitle("温馨提示")
				.setDiaCancelable(false)
				.setLiftClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The left button only closes the dialog and leaves the login in
								// place.
								commonDialog.dismiss();
							}
						})
				.setRightClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The right button logs out through Tsdk.logout before closing.
								// That call returns after the parent logout if Tsdk is not in the
								// logged-in state.
								Tsdk.getInstance().logout();
								commonDialog.dismiss();
							}
						})
				.show(activity.getFragmentManager(), "showVerifyDialog");
	}
}
