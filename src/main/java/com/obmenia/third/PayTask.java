/*
 * Handles two steps of a YSDK payment. pay converts the order price into a coin amount, attaches
 * the coin icon as PNG bytes and calls YSDKApi.recharge with a YSDKCallback. sendPayResult posts
 * the order and account tokens with a signature to the pay URL, then turns the server's reply into
 * a Tsdk pay callback.
 */
package com.obmenia.third;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obmenia.BeSdk;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.tencent.ysdk.api.YSDKApi;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public  void sendPayResult(final Activity activity, YsdkPayBean bean) {
        Map<String, String> map =new HashMap<String, String>();
        map.put("orderID",bean.getPayParams().getOrderID());
        map.put("channelID",BaseInfo.gChannelId);
        map.put("userID",BeSdk.getInstance().getUser().getUserID()+"");
        map.put("accountType",bean.getAccountType());
        map.put("openID",bean.getOpenID());
        map.put("openKey",bean.getOpenKey());
        map.put("pf",bean.getPf());
        map.put("pfkey",bean.getPfkey());
        map.put("zoneid",bean.getZoneid());
        map.put("paytoken",bean.getPaytoken());
        map.put("accesstoken",bean.getAccesstoken());
        // The signature is computed over the map before sign itself is added, so every other key
        // must already be in place at this point.
        map.put("sign",Utils.generateSign(map));
        HttpUtils.getInstance()
                .post()
                .url(bean.getPayUrl())
                .addMapParams(map)
                .isShowprogressDia(activity,true,"正在支付，请稍等")
                .build()
                .execute(new Callback<Result>(Result.class) {
                    @Override
                    protected void onError(int errorCode, String msg, String raw) {
                        ToastUtils.toastShow(activity,msg);
                        Tsdk.getInstance().payCallback(11, msg);
                    }

                    @Override
                    protected void onNext(Result response) {
                        payResult(response);
                    }
                });
    }

    private  void payResult(Result response) {
        try {
            // Only state 1 counts as success and reports code 10. Any other state is logged and
            // reported as 11. An exception while reading the response is only logged, so no
            // callback fires.
            int state= response.getState();
            Log.e("pay state:" + state);
            if (state == 1) {
                Tsdk.getInstance().payCallback(10,response.getMsg());
            } else {
                Log.d("showTip3:"+ JsonUtils.toJson(response));
                Tsdk.getInstance().payCallback(11, response.getMsg());
            }
        } catch (Exception e) {
            Log.e("showTip4:"+ e.toString());
        }
    }

    public  void pay(Activity activity, YsdkPayBean bean, int discount) {
        String zoneid=bean.getZoneid();
        // The amount is price times ratio minus discount, with any fraction dropped by the int
        // cast: price 6, ratio 10 and discount 5 give 55.
        int amount =(int) ((bean.getPayParams().getPrice()* bean.getRatio())-discount);
        boolean notFixed=!bean.isFixedPay();
        Context context= BeSdk.getInstance().getApplication();
        // The coin icon must exist as a drawable in the app package, because it is looked up by
        // name.
        int resid = context.getResources().getIdentifier(bean.getCoinIconName(), "drawable", context.getPackageName());
        Bitmap srcmap = BitmapFactory.decodeResource(BeSdk.getInstance().getApplication().getResources(), resid) ;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        srcmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bmpData = bos.toByteArray();
        Log.e("savedValue "+ amount);
        YSDKApi.recharge(zoneid, "" + amount, notFixed, bmpData, bean.getPayParams().getOrderID(), new YSDKCallback(activity));
    }
}
