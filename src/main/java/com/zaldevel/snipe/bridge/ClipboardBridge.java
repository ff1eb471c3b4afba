/*
 * Copies the page's "copy" string to the system clipboard, using the application context from
 * FusionSDK. It replies {"result":true} or {"result":false}. Android 3.0 and later uses the
 * ClipData API, and older versions use the legacy text clipboard. An empty or absent "copy" value
 * sends no reply.
 */
package com.zaldevel.snipe.bridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galsavan.android.fusion.FusionSDK;
import com.zaldevel.jsbridge.BridgeCallback;
import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardBridge extends BridgeHandler {
  @SuppressWarnings("deprecation")
  private static boolean copyToClipboard(String content) {
    Context context = FusionSDK.getInstance().getContext();
    // A missing context is the only case that yields false. Clipboard calls are not caught here.
    if (context == null) {
      return false;
    }
    int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
      ClipboardManager clipboard =
              (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("text", content);
      clipboard.setPrimaryClip(clip);

    } else {
      android.text.ClipboardManager clipboard =
              (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setText(content);
    }
    return true;
  }

  @Override
  public void handle(String data, BridgeCallback cb) {
    String originContent = null;
    try {
      JSONObject json = new JSONObject(data);
      // getString throws when "copy" is absent or the data is malformed, which leaves
      // originContent null.
      originContent = json.getString("copy");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // For null or "" input the method returns without calling cb, so the page never hears back.
    if (TextUtils.isEmpty(originContent)) {
      return;
    }

    boolean status = copyToClipboard(originContent);

    String resultData = null;
    try {
      JSONObject json = new JSONObject();
      json.put("result", status);
      resultData = json.toString();
    } catch (JSONException e) {
    }

    // resultData stays null only if serialization threw, and then no callback is sent.
    if (TextUtils.isEmpty(resultData)) {
      return;
    }

    cb.onCallback(resultData);
  }
}
