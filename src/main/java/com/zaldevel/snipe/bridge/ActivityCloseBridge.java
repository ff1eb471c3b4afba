/*
 * Parses a page's close request, optionally publishes event 2 with a parameter string, optionally
 * finishes the activity, and echoes callbackContent back.
 */
package com.zaldevel.snipe.bridge;

import android.app.Activity;

import com.galsavan.android.event.EventPublisher;
import com.zaldevel.jsbridge.BridgeCallback;
import com.zaldevel.snipe.BridgeHandler;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActivityCloseBridge<T extends Activity> extends BridgeHandler {
  private WeakReference<T> activityRef = null;

  public ActivityCloseBridge(T activity) {
    activityRef = new WeakReference<T>(activity);
  }

  @Override
  public void handle(String data, BridgeCallback callback) {
    // param
    boolean close = false;
    boolean parentEvent = false;
    String parentEventPara = "";
    String callbackContent = "";
    try {
      // Malformed or null data leaves every default in place. Nothing is then published or closed,
      // and the reply carries an empty callbackContent.
      JSONObject json = new JSONObject(data);
      close = json.optBoolean("close", false);
      parentEvent = json.optBoolean("parentEvent", false);
      parentEventPara = json.optString("parentEventPara", "");
      callbackContent = json.optString("callbackContent", "");
    } catch (Exception e) {
    }

    // If the activity was collected, both actions are skipped but the page still gets its reply.
    T activity = activityRef.get();
    if (activity != null) {
      if (parentEvent) {
        // This publish runs before finish(), so the event goes out while the activity is still
        // open.
        EventPublisher.instance().publish(2, parentEventPara);
      }
      if (close) {
        activity.finish();
      }
    }

    // response
    String resultData = "";
    try {
      JSONObject json = new JSONObject();
      json.put("callbackContent", callbackContent);
      resultData = json.toString();
    } catch (Exception e) {
    }
    // The callback runs on every path, with an empty string if serialization failed.
    callback.onCallback(resultData);
  }
}
