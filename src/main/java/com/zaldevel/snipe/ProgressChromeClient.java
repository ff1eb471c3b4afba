/*
 * Forwards WebView load progress, from 0 to 100, to a listener that can be set or replaced at any
 * time.
 */
package com.zaldevel.snipe;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zaldevel.jsbridge.WebViewListener;

/**
 * Chrome client of a web window: passes the loading progress to the window's listener.
 */
public class ProgressChromeClient extends WebChromeClient {

    private WebViewListener listener;

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // With no listener set the progress is dropped, though the super call above still runs.
        if (null != listener) {
            listener.onProgressChanged(view, newProgress);
        }
    }
}
