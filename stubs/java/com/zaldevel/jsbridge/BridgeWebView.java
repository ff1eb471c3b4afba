// Stand-in for the JS bridge library com.zaldevel.jsbridge (outside code); a small working bridge.
// The page sends each message by loading helix://message/<encodeURIComponent(JSON)>, which
// BridgeWebViewClient passes to handleBridgeUrl; a test can pass such a URL the same way, since
// Robolectric's WebView runs no JavaScript. Messages to the page go to HelixBridge._fromNative and
// are kept in sentToPage().
// Message JSON: a call {"handlerName","data","callbackId"(optional)}, a reply {"responseId","responseData"}.
// The page script answers {"handler_exception":...} when it has no handler for a call, or its handler
// throws, and then calls the native handler "jsHandlerException" with {"handlerName":...}.
package com.zaldevel.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";

    public static final String SCHEME = "helix://";

    static final String MESSAGE_PREFIX = SCHEME + "message/";

    /** Injected into every page when it has finished loading. */
    static final String BRIDGE_JS = "(function(){if(window.HelixBridge)return;"
            + "var handlers={},callbacks={},uid=0;"
            + "function send(m){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + MESSAGE_PREFIX + "'+encodeURIComponent(JSON.stringify(m));"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.parentNode.removeChild(f);},0);}"
            + "function fail(m,reply,why){reply(JSON.stringify({handler_exception:why}));"
            + "send({handlerName:'jsHandlerException',data:JSON.stringify({handlerName:m.handlerName,message:why})});}"
            + "window.HelixBridge={"
            + "registerHandler:function(n,f){handlers[n]=f;},"
            + "callHandler:function(n,d,cb){var m={handlerName:n,data:d};"
            + "if(cb){m.callbackId='js_'+(++uid);callbacks[m.callbackId]=cb;}send(m);},"
            + "_fromNative:function(m){if(m.responseId){var cb=callbacks[m.responseId];"
            + "delete callbacks[m.responseId];if(cb)cb(m.responseData);return;}"
            + "var reply=function(r){if(m.callbackId)send({responseId:m.callbackId,responseData:r});};"
            + "var h=handlers[m.handlerName];if(!h){fail(m,reply,'no handler: '+m.handlerName);return;}"
            + "try{h(m.data,reply);}catch(e){fail(m,reply,String(e));}}};"
            + "document.dispatchEvent(new Event('HelixBridgeReady'));})();";

    private final Map<String, MessageHandler> messageHandlers =
            Collections.synchronizedMap(new HashMap<String, MessageHandler>());
    private final Map<String, ResponseCallback> responseCallbacks =
            Collections.synchronizedMap(new HashMap<String, ResponseCallback>());
    private final List<String> sentToPage = new ArrayList<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MessageHandler defaultHandler = null;
    private long uniqueId = 0;
    private int radius = 0;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public BridgeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /** The stand-in needs no owner: nothing here opens a window of its own. */
    public void setOwnerActivity(Activity activity) {
    }

    /** Clips the page to rounded corners of this radius in pixels; 0 draws square corners. */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (radius <= 0) {
            super.draw(canvas);
            return;
        }
        int save = canvas.save();
        clipRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    public void registerHandler(String handlerName, MessageHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(MessageHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the page's handler; callback (may be null) gets the page's reply. */
    public void callHandler(String handlerName, String data, ResponseCallback callback) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String callbackId = "java_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
            sendToPage(message);
        } catch (Exception e) {
            Log.e(TAG, "callHandler " + handlerName, e);
        }
    }

    /** Messages sent to the page so far (JSON text, oldest first). */
    public List<String> sentToPage() {
        synchronized (sentToPage) {
            return new ArrayList<String>(sentToPage);
        }
    }

    /** Puts the page side of the bridge into the loaded page. */
    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    /**
     * Handles a helix:// URL the way the page sends it. Returns false for other URLs.
     */
    public boolean handleBridgeUrl(String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        if (!url.startsWith(MESSAGE_PREFIX)) {
            return true;
        }
        try {
            String json = URLDecoder.decode(url.substring(MESSAGE_PREFIX.length()), "UTF-8");
            handleMessage(new JSONObject(json));
        } catch (Exception e) {
            Log.e(TAG, "bad bridge message: " + url, e);
        }
        return true;
    }

    private void handleMessage(JSONObject message) {
        String responseId = message.optString("responseId", "");
        if (!TextUtils.isEmpty(responseId)) {
            ResponseCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onResponse(message.optString("responseData", ""));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", "");
        String handlerName = message.optString("handlerName", "");
        ResponseCallback reply = new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                if (TextUtils.isEmpty(callbackId)) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject();
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                    sendToPage(response);
                } catch (Exception e) {
                    Log.e(TAG, "reply " + callbackId, e);
                }
            }
        };
        MessageHandler handler = messageHandlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handler(handlerName, message.optString("data", ""), reply);
        }
    }

    private void sendToPage(JSONObject message) {
        final String json = message.toString();
        synchronized (sentToPage) {
            sentToPage.add(json);
        }
        Runnable send = new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("window.HelixBridge&&HelixBridge._fromNative(" + json + ");", null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            send.run();
        } else {
            mainHandler.post(send);
        }
    }
}
