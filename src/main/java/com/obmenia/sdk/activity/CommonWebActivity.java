/*
 * Shows one web page in a WebView with JavaScript and DOM storage on, and mirrors the page title
 * in the top bar. Navigation to http(s) stays in the WebView, while any other scheme is handed to
 * the system through ACTION_VIEW. The back key first steps back through the WebView history and
 * only closes the screen when there is none. The "action" extra is reported once in onCreate,
 * before the url is checked.
 */
package com.obmenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;

/**
 * 网页（协议、公告链接、在线客服）。extra "url" 是页面地址，"action" 是打开时上报的事件 id。
 * http(s) 链接在本页打开，其它协议（tel:、mqq: 等）交给系统。
 */
public class CommonWebActivity extends Activity {

    /**
     * Set in onCreate and destroyed in onDestroy; onKeyDown reads its history.
     */
    private WebView webView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name through RUtils, not through R
        // constants.
        setContentView(RUtils.addRInfo(this, "layout", "buer_activity_common_web"));
        titleView = (TextView) findViewById(RUtils.addRInfo(this, "id", "buer_tv_top_title"));
        ImageView backView = (ImageView) findViewById(RUtils.addRInfo(this, "id", "buer_iv_web_back"));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(RUtils.addRInfo(this, "id", "buer_webview_common"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode makes the page lay out at its own viewport
        // width and start zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http(s) links itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // true stops the WebView from trying to load a scheme it cannot handle, such as
                // tel:.
                openOutside(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });

        // Reported before the url check, so an intent with an action but no url still sends the
        // report.
        String action = getIntent().getStringExtra("action");
        if (!TextUtils.isEmpty(action)) {
            LogReporter2.getInstance().report(action);
        }
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            Log.e("CommonWebActivity: no url");
            // Without a url the screen closes at once.
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    private void openOutside(String url) {
        try {
            // When no app handles the scheme, startActivity throws. The exception is caught and
            // logged so the page stays open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("no app for " + url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history; otherwise the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView before the activity goes away.
            webView.destroy();
        }
        super.onDestroy();
    }
}
