/*
 * Publishes the page's data as an app event while the held activity is still reachable, then
 * replies to the page with a JSON status code. The event id defaults to 3, and subclasses pick
 * another through the protected constructor. Holding the activity weakly lets it be garbage
 * collected.
 */
package com.zaldevel.snipe.bridge;

import android.app.Activity;

import com.galsavan.android.event.EventPublisher;
import com.zaldevel.jsbridge.BridgeCallback;
import com.zaldevel.snipe.BridgeHandler;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActivityAliveBridge<T extends Activity> extends BridgeHandler {
  private WeakReference<T> activityRef = null;
  /**
   * The event the page's data is published as (ReturnToGameBridge publishes 7).
   */
  private final int event;

  public ActivityAliveBridge(T activity) {
    this(activity, 3);
  }

  protected ActivityAliveBridge(T activity, int event) {
    activityRef = new WeakReference<T>(activity);
    this.event = event;
  }

  @Override
  public void handle(String data, BridgeCallback callback) {
    // The reply is {"code":0} on success. It becomes -1 when the activity has already been
    // collected or publishing throws.
    int code = 0;
    try {
      T activity = activityRef.get();
      if (activity != null) {
        EventPublisher.instance().publish(event, data);
      } else {
        code = -1;
      }
    } catch (Exception e) {
      code = -1;
    }
    // If building the JSON fails, an empty string is sent, so the callback still always runs.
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
