/*
 * Turns an order-creation response body into an OrderInfo and passes it to notifyDataChanged, or
 * reports the HTTP code, server code and msg through notifyErrorHappened when code is not 1.
 * Required keys (code, msg, data, orderid, cporderid) are read with getInt, getString or
 * getJSONObject, so a missing one throws out of parseJson and nothing is delivered. Optional keys
 * fall back to an empty string. A non-empty pay_notify_url is merged into the special-parameter
 * JSON under fixed_pay_notify_url.
 */
package com.galsavan.android.fusion.callback;

import android.os.Bundle;
import android.text.TextUtils;

import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.response.CommonCallback;
import com.galsavan.android.fusion.model.OrderInfo;

import org.json.JSONObject;

public class OrderCallback extends CommonCallback<OrderInfo> {

    private static final String TAG = "OrderCallback";

    public OrderCallback(int taskId, Bundle bundle, DisposeDataHandle dataHandle) {
        super(taskId, bundle, dataHandle);
    }

    @Override
    protected void parseJson(int responseCode, String jsonStr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);
        int code = jsonObject.getInt("code");
        String msg = jsonObject.getString("msg");
        // Only a code of exactly 1 counts as success; any other value, including 0, takes the
        // error branch along with the raw HTTP responseCode.
        boolean success = 1 == code;
        if (success) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setSuccess(success);
            orderInfo.setCode(code);
            orderInfo.setMsg(msg);

            JSONObject data = jsonObject.getJSONObject("data");
            // 流水单号
            String orderId = data.getString("orderid");
            orderInfo.setOrderId(orderId);

            // CP订单号
            String cpOrderId = data.getString("cporderid");
            orderInfo.setCpOrderId(cpOrderId);

            // 对应用户id
            String ukey = data.has("ukey") ? data.getString("ukey") : "";
            // ukey is optional here, unlike in UserCallback, where a missing ukey throws.
            orderInfo.setUkey(ukey);

            // 时间戳
            String tm = data.optString("tm", "");
            orderInfo.setTm(tm);

            // A missing or empty pay_notify_url leaves spcialpara as the server sent it, or as an
            // empty string when the server sent none.
            String payNotifyUrl = data.has("pay_notify_url") ? data.getString("pay_notify_url") : "";
            // 特殊参数
            if (data.has("spcialpara")) {
                String spcialpara = data.getString("spcialpara");
                if (!TextUtils.isEmpty(payNotifyUrl)) {
                    try {
                        // An empty spcialpara starts a fresh object; otherwise it must parse as a
                        // JSON object. For example, {"a":1} becomes
                        // {"a":1,"fixed_pay_notify_url":...}. If parsing fails, the catch keeps
                        // the original string.
                        JSONObject jsonObjectTemp = TextUtils.isEmpty(spcialpara) ? new JSONObject() : new JSONObject(spcialpara);
                        jsonObjectTemp.put("fixed_pay_notify_url", payNotifyUrl);
                        spcialpara = jsonObjectTemp.toString();
                    } catch (Exception e) {
                    }
                }
                orderInfo.setSpecialPara(spcialpara);
            } else {
                String spcialpara = "";
                // Without spcialpara, the result is either an empty string or an object whose only
                // key is fixed_pay_notify_url.
                if (!TextUtils.isEmpty(payNotifyUrl)) {
                    try {
                        JSONObject jsonObjectTemp = new JSONObject();
                        jsonObjectTemp.put("fixed_pay_notify_url", payNotifyUrl);
                        spcialpara = jsonObjectTemp.toString();
                    } catch (Exception e) {
                    }
                }
                orderInfo.setSpecialPara(spcialpara);
            }

            // 特殊参数签名
            String signpara = data.has("signpara") ? data.getString("signpara") : "";
            orderInfo.setSignPara(signpara);

            // 支付相关参数的签名
            String sign = data.has("sign") ? data.getString("sign") : "";
            orderInfo.setSign(sign);

            // 透传回CP的额外字段
            String ext = data.has("ext") ? data.getString("ext") : "";
            orderInfo.setExt(ext);
            // This is reached only after every required key has parsed, so listeners never get a
            // partly filled OrderInfo.
            notifyDataChanged(orderInfo);
        } else {
            notifyErrorHappened(responseCode, code, msg);
        }
    }
}
