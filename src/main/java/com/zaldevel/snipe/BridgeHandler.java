/*
 * Adapts the bridge's MessageHandler call to a chain of overridable steps, so a subclass overrides
 * dispatch, handle or onDefault depending on whether it needs the handler name, a BridgeCallback
 * or a ResponseCallback.
 */
package com.zaldevel.snipe;

import com.zaldevel.jsbridge.BridgeCallback;
import com.zaldevel.jsbridge.MessageHandler;
import com.zaldevel.jsbridge.ResponseCallback;

/**
 * Base of the native handlers the page calls. A call goes first to dispatch with the registered
 * name, so one handler can serve several names; when dispatch declines it, handle gets the data,
 * and the default handle passes it on to onDefault.
 */
public abstract class BridgeHandler implements MessageHandler {

    @Override
    public void handler(String handlerName, String data, final ResponseCallback function) {
        // A true result ends the call here, so a dispatching subclass must answer the callback
        // itself.
        if (dispatch(handlerName, data, function)) {
            return;
        }
        // Wraps the ResponseCallback so that handle overrides reply through a BridgeCallback; the
        // reply string passes through unchanged.
        handle(data, new BridgeCallback() {

            @Override
            public void onCallback(String data) {
                function.onResponse(data);
            }
        });
    }

    /**
     * @return true when the action was handled here
     */
    public boolean dispatch(String action, String data, ResponseCallback callback) {
        return false;
    }

    public void handle(String data, final BridgeCallback callback) {
        onDefault(data, new ResponseCallback() {

            @Override
            public void onResponse(String data) {
                callback.onCallback(data);
            }
        });
    }

    /**
     * Does nothing and never calls back, so a handler overriding none of the three steps leaves
     * the page without a reply.
     */
    public void onDefault(String data, ResponseCallback callback) {
    }
}
