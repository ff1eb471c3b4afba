// Stand-in for the JS bridge library com.zaldevel.jsbridge (outside code); the reply channel handed
// to a handler's handle method.
package com.zaldevel.jsbridge;

public interface BridgeCallback {

    void onCallback(String data);
}
