// Stand-in for the JS bridge library com.zaldevel.jsbridge (outside code); answers page calls to a
// name no native handler is registered for.
package com.zaldevel.jsbridge;

import org.json.JSONObject;

public class DefaultHandler implements MessageHandler {

    @Override
    public void handler(String handlerName, String data, ResponseCallback function) {
        String reply = "";
        try {
            reply = new JSONObject().put("handler_exception", "no native handler: " + handlerName).toString();
        } catch (Exception e) {
        }
        function.onResponse(reply);
    }
}
