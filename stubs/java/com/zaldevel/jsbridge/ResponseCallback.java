// Stand-in for the JS bridge library com.zaldevel.jsbridge (outside code); the reply channel of a
// bridge call.
package com.zaldevel.jsbridge;

public interface ResponseCallback {

    void onResponse(String data);
}
