package com.zaldevel.snipe.bridge;

import android.app.Activity;

import com.galsavan.android.event.EventPublisher;
import com.zaldevel.jsbridge.BridgeCallback;
import com.zaldevel.snipe.BridgeHandler;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * The page asks to go back to the game: {"status":int} is published as event 7, on which the
 * window closes and reports the status.
 */
public class ReturnToGameBridge<T extends Activity> extends BridgeHandler {
  private WeakReference<T> activityRef = null;

  public ReturnToGameBridge(T activity) {
    activityRef = new WeakReference<T>(activity);
  }

  @Override
  public void handle(String data, BridgeCallback callback) {
    // 0 when the window is still there and was told; -1 otherwise.
    int code = 0;
    try {
      if (activityRef.get() != null) {
        EventPublisher.instance().publish(7, data);
      } else {
        code = -1;
      }
    } catch (Exception e) {
      code = -1;
    }
    String resultData = "";
    try {
      JSONObject json = new JSONObject();
      json.put("code", code);
      resultData = json.toString();
    } catch (Exception e) {
    }
    callback.onCallback(resultData);
  }
}
