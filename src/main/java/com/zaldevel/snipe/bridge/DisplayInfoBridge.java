/*
 * Answers a page request with the system display metrics, ignoring the request data.
 */
package com.zaldevel.snipe.bridge;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zaldevel.jsbridge.BridgeCallback;
import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONObject;

/**
 * Replies with the screen metrics: {"width_pixels","height_pixels","density","density_dpi","scaled_density"}.
 */
public class DisplayInfoBridge extends BridgeHandler {
  @Override
  public void handle(String data, BridgeCallback cb) {
    String resultData = "";
    try {
      // Resources.getSystem() gives the metrics of the whole display, without any activity's
      // configuration applied.
      DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
      JSONObject json = new JSONObject();
      json.put("width_pixels", dm.widthPixels);
      json.put("height_pixels", dm.heightPixels);
      json.put("density", dm.density);
      json.put("density_dpi", dm.densityDpi);
      json.put("scaled_density", dm.scaledDensity);
      resultData = json.toString();
    } catch (Exception e) {
    }
    // Any failure leaves the reply empty, and the callback still fires so the page always gets an
    // answer.
    cb.onCallback(resultData);
  }
}
