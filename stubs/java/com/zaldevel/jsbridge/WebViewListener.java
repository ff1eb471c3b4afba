// Stand-in for the JS bridge library com.zaldevel.jsbridge (outside code); the page events that
// BridgeWebViewClient and the chrome client pass on.
package com.zaldevel.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewListener {

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onProgressChanged(WebView view, int progress);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
