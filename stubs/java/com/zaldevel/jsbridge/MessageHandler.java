// Stand-in for the JS bridge library com.zaldevel.jsbridge (outside code); the handler type that
// BridgeWebView.registerHandler and setDefaultHandler take.
package com.zaldevel.jsbridge;

public interface MessageHandler {

    /**
     * @param handlerName the name the page called, so one handler can serve several names
     * @param function    never null; a reply is sent to the page only if it asked for one
     */
    void handler(String handlerName, String data, ResponseCallback function);
}
