/*
 * Shows a notice web page inside a dialog fragment, where the page address arrives as the tag
 * passed to show() and is kept in the url field. setupWebView loads that field, so show must have
 * stored it before the view is built. Links that equal the notice address reload in place, links
 * containing ".apk" and page-started downloads go to an external ACTION_VIEW intent, and any other
 * link opens CommonWebActivity with the address as the "url" extra. The close icon dismisses the
 * dialog.
 */
package com.obmenia.sdk.dialog;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;

public class NoticeBeforeLoginDialog extends BaseDialogFragment {
    private ImageView ivClose;
    /**
     * Address of the notice page; shouldOverrideUrlLoading compares each clicked link with it to
     * tell the notice page from links leading out of it.
     */
    private String url;
    private WebView webView;
    private TextView title;

    @Override
    public String getLayoutId() {
        return "buer_dialog_notice_beforelogin";
    }

    @Override
    public void initView(View rootView) {
        this.webView = (WebView) rootView.findViewById(RUtils.addRInfo("id", "buer_webview_notice"));
        this.ivClose = (ImageView) rootView.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        this.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For example, a link to the notice address itself reloads here, a link whose path
                // ends in game.apk goes to openInBrowser, and any other link opens a new
                // CommonWebActivity.
                if (!url.equals(NoticeBeforeLoginDialog.this.url)) {
                    if (url.contains(".apk")) {
                        NoticeBeforeLoginDialog.this.openInBrowser(url);
                    } else if (NoticeBeforeLoginDialog.this.getActivity() != null) {
                        NoticeBeforeLoginDialog.this.getActivity().startActivity(new Intent(NoticeBeforeLoginDialog.this.getActivity(), CommonWebActivity.class).putExtra("url", url));
                    }
                } else {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from loading the link itself in every branch,
                // so the explicit loadUrl above is the only in-place navigation.
                return true;
            }
        });
        this.title = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        this.title.setText("公告");
        setupWebView();
    }

    /**
     * Applies the WebView settings, starts loading the stored notice address and routes downloads
     * to an external app.
     */
    private void setupWebView() {
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // This is the last layout algorithm set, so NARROW_COLUMNS is the value in effect.
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.getSettings().setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        this.webView.loadUrl(this.url);
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.i("DownloadListener url : " + url);
                NoticeBeforeLoginDialog.this.openInBrowser(url);
            }
        });
        // Greater than API 15 means API 16 or later, where these two file URL setters were added.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        this.webView.getSettings().setAllowFileAccess(true);
    }

    /**
     * Hands the address to whichever app handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException if none does.
     */
    private void openInBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    // The tag passed to show() is the notice page URL.
    @Override
    public void show(FragmentManager manager, String url) {
        super.show(manager, url);
        // Stored only after super.show, which works because the dialog's view is built later and
        // only then reads the field.
        this.url = url;
        Log.e(url);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.i("news dialog dismiss");
    }
}
