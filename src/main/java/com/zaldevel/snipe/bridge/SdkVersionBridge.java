/*
 * Answers with the static FusionSDK version values and ignores the request data; any failure
 * replies with an empty string.
 */
package com.zaldevel.snipe.bridge;

import com.galsavan.android.fusion.FusionSDK;
import com.zaldevel.jsbridge.BridgeCallback;
import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONObject;

/**
 * Replies with the fusion SDK version: {"version_name":str,"version_code":int}.
 */
public class SdkVersionBridge extends BridgeHandler {
  @Override
  public void handle(String data, BridgeCallback cb) {
    String resultData = "";
    try {
      JSONObject json = new JSONObject();
      // Both values come from static methods, so no FusionSDK instance is needed to answer.
      json.put("version_name", FusionSDK.versionName());
      json.put("version_code", FusionSDK.versionCode());
      resultData = json.toString();
    } catch (Exception e) {
    }
    cb.onCallback(resultData);
  }
}
