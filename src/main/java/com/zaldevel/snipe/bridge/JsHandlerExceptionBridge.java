/*
 * Passes the page's report on unchanged through EventPublisher without parsing it, and never
 * answers the callback.
 */
package com.zaldevel.snipe.bridge;

import com.galsavan.android.event.EventPublisher;
import com.zaldevel.jsbridge.BridgeCallback;
import com.zaldevel.snipe.BridgeHandler;

/**
 * The page's bridge reports a JS handler that is missing or threw ({"handlerName":...}); it is
 * published as event 254.
 */
public class JsHandlerExceptionBridge extends BridgeHandler {
  @Override
  public void handle(String data, BridgeCallback callback) {
    EventPublisher.instance().publish(254, data);
  }
}
