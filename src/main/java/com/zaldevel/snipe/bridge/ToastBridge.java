/*
 * Shows text from the page as a short toast using the FusionSDK context and tells the page whether
 * it was shown.
 */
package com.zaldevel.snipe.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galsavan.android.fusion.FusionSDK;
import com.zaldevel.jsbridge.BridgeCallback;
import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONObject;

/**
 * Shows {"msg":text} as a toast and replies {"result":bool}; text that is not JSON is shown as is.
 */
public class ToastBridge extends BridgeHandler {
  @Override
  public void handle(String data, BridgeCallback callback) {
    String msg = data;
    try {
      // A JSON body without "msg" yields "", so no toast is shown; plain text such as hello makes
      // parsing throw, and msg keeps the raw text.
      msg = new JSONObject(data).optString("msg", "");
    } catch (Exception e) {
    }
    Context context = FusionSDK.getInstance().getContext();
    // A missing context or empty text means no toast and a reply of {"result":false}.
    boolean shown = context != null && !TextUtils.isEmpty(msg);
    if (shown) {
      Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    String resultData = "";
    try {
      JSONObject json = new JSONObject();
      json.put("result", shown);
      resultData = json.toString();
    } catch (Exception e) {
    }
    callback.onCallback(resultData);
  }
}
