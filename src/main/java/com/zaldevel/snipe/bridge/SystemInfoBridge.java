/*
 * Collects device identifiers and OS facts from the LazyDevice singleton into one JSON reply,
 * ignoring the request data.
 */
package com.zaldevel.snipe.bridge;

import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.utils.LazyDevice;
import com.zaldevel.jsbridge.BridgeCallback;
import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONObject;

/**
 * Replies with the device infos LazyDevice holds (ids in the form LazyDevice stores them).
 */
public class SystemInfoBridge extends BridgeHandler {
  @Override
  public void handle(String data, BridgeCallback cb) {
    String resultData = "";
    try {
      LazyDevice device = LazyDevice.getInstance();
      JSONObject json = new JSONObject();
      json.put("device_uuid", device.getDeviceUUID());
      json.put("installation_id", device.getInstallationId());
      json.put("android_id", device.getAndroidId());
      json.put("oaid", device.getOAID());
      json.put("device_model", device.getDeviceModel());
      json.put("os_version", device.getAndroidOSVersion());
      json.put("sdk_version", device.getAndroidSDKVersion());
      // Only the network type needs a Context, which is taken from FusionSDK; if anything in this
      // block throws, the whole reply falls back to an empty string.
      json.put("network_type", device.getNetworkType(FusionSDK.getInstance().getContext()));
      resultData = json.toString();
    } catch (Exception e) {
    }
    // The callback fires on every path, with either the full JSON or "".
    cb.onCallback(resultData);
  }
}
