/*
 * Replies with the app id, app key, sub-channel id and channel SDK version, all read from the
 * FusionSDK singleton; the request data is never read.
 */
package com.zaldevel.snipe.bridge;

import com.galsavan.android.fusion.FusionSDK;
import com.zaldevel.jsbridge.BridgeCallback;
import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONObject;

public class FusionParametersBridge extends BridgeHandler {
  @Override
  public void handle(String data, BridgeCallback cb) {
    // If any value fails, the callback still fires with an empty string rather than partial JSON,
    // because the result is only set after every put succeeds.
    String resultData = "";
    try {
      JSONObject json = new JSONObject();
      // A getter that returns null leaves its key out, because JSONObject.put removes the mapping
      // for a null value.
      json.put("app_id", FusionSDK.getInstance().getAppId());
      json.put("app_key", FusionSDK.getInstance().getAppKey());

      //渠道子渠道id
      json.put("app_channel_id", FusionSDK.getInstance().getSubChannelId());

      //渠道sdk版本
      json.put("channel_sdk_version", FusionSDK.getInstance().getAccessSdkVersionCode());

      resultData = json.toString();
    } catch (Exception e) {
    }

    cb.onCallback(resultData);
  }
}
