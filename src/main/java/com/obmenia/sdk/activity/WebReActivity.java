package com.obmenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.RUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页支付。extra "pay_url" 是支付页（地址，或服务端给的 HTML），"sU" 是支付页登记的站点，作为
 * Referer 发送。weixin:// 、alipays:// 等链接交给对应 App。关闭时返回 RESULT_OK，支付界面
 * （Constants.ISWEBPAY 为 true 时）随后向服务端查询订单。
 */
public class WebReActivity extends Activity {

    private WebView webView;
    /**
     * Value of the "sU" extra, which can be null; refererHeader and the HTML base URL read it.
     */
    private String referer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout, so even an early finish leaves the flag set and the result OK.
        Constants.ISWEBPAY = true;
        setResult(RESULT_OK);
        setContentView(RUtils.addRInfo(this, "layout", "buer_activity_web_pay"));
        TextView titleView = (TextView) findViewById(RUtils.addRInfo(this, "id", "buer_tv_top_title"));
        titleView.setText("支付");
        ImageView closeView = (ImageView) findViewById(RUtils.addRInfo(this, "id", "buer_iv_close_dia"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(RUtils.addRInfo(this, "id", "buer_webview_pay"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Loading the url again here and returning true is what adds the header.
                    // Returning false would load the page without Referer.
                    view.loadUrl(url, refererHeader());
                    return true;
                }
                // Any other scheme goes to the system, and true keeps the WebView from loading it.
                // With no app for it, the failure is logged and the page stays.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.e("no app for " + url);
                }
                return true;
            }
        });

        String payUrl = getIntent().getStringExtra("pay_url");
        referer = getIntent().getStringExtra("sU");
        // finish does not return, but the else branches below are skipped, so nothing is loaded.
        if (TextUtils.isEmpty(payUrl)) {
            Log.e("WebReActivity: no pay_url");
            finish();
        } else if (payUrl.startsWith("http://") || payUrl.startsWith("https://")) {
            webView.loadUrl(payUrl, refererHeader());
        } else {
            // The string itself is the page content. Relative links and the page origin resolve
            // against referer, and a null historyUrl means no entry is recorded for it.
            webView.loadDataWithBaseURL(referer, payUrl, "text/html", "utf-8", null);
        }
    }

    /**
     * Builds a new map on every call. With no referer the map is empty and the page loads without
     * a Referer header.
     */
    private Map<String, String> refererHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        if (!TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }
        return headers;
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
