/*
 * A non-cancelable dialog that shows an agreement page in a WebView with reject and accept
 * buttons. The page URL comes from setGuideline and is loaded one second after the view is built.
 * A progress view gives way to the content layout once loading reaches 100 percent. Rejecting
 * finishes the activity and ends the process; accepting runs the caller's listener or just
 * dismisses. onStart sizes the window from the screen metrics.
 */
package com.obmenia.sdk.permission;

import android.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

public class ProtocolDialog extends BaseDialogFragment {
    /**
     * Page URL; it is read when the delayed load fires, not when initView runs.
     */
    private String guideline;
    private String leftBtnText = "拒绝";
    private String rightBtnText = "同意";
    private View.OnClickListener rightClickListener;
    private View progressBar, protocolLayout;
    private WebView webView;
    private TextView leftButton, rightButton;
    /**
     * Passed to setVisibility; the default 0 is View.VISIBLE.
     */
    private int leftBtnVisibility;

    public static ProtocolDialog getInstance() {
        return new ProtocolDialog();
    }

    public ProtocolDialog setGuideline(String guideline) {
        this.guideline = guideline;
        return this;
    }

    public ProtocolDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public ProtocolDialog setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
        return this;
    }

    public ProtocolDialog setLeftBtnVisibility(int btnVisibility) {
        this.leftBtnVisibility = btnVisibility;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_protocol_guideline";
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = new DisplayMetrics();//得到当前屏幕的像素尺寸
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // In landscape, both sides scale from the screen height using the base class ratios.
            // In portrait, the width uses panelWidthRatio and the height is 0.618 of the screen
            // height, e.g. a 1080x2400 portrait screen gets a window 1483 pixels high.
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                getDialog().getWindow().setLayout((int) (displayMetrics.heightPixels * panelWidthRatio),
                        (int) (displayMetrics.heightPixels * panelHeightRatio));
            } else {
                getDialog().getWindow().setLayout((int) (displayMetrics.widthPixels * panelWidthRatio),
                        (int) (displayMetrics.heightPixels * 0.618));
            }
        }
    }

    @Override
    public void initView(View v) {
        setCancelable(false);
        protocolLayout = v.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_ll_protocol"));
        progressBar = v.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_pb_wv"));
        webView = (WebView) v.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_wb_dialog_content"));
        // JavaScript on, no cache, zoom controls, and a wide viewport with overview mode so that a
        // full web page fits the dialog's width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every followed link inside this WebView instead of handing it to another
                // app.
                view.loadUrl(url);
                return true;
            }
        });
        // The page load waits 1000 ms after the view is built.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(guideline);
            }
        }, 1000);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The content layout stays hidden until the page has fully loaded.
                if (newProgress == 100) {
                    protocolLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        leftButton = (TextView) v.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_left"));
        leftButton.setVisibility(leftBtnVisibility);
        leftButton.setText(leftBtnText);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejecting closes the activity and then terminates the whole process, so no
                // accept callback ever runs.
                getActivity().finish();
                System.exit(0);
            }
        });
        rightButton = (TextView) v.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_right"));
        rightButton.setText(rightBtnText);
        // Without a listener, accepting only dismisses the dialog.
        if (rightClickListener != null) {
            rightButton.setOnClickListener(rightClickListener);
        } else {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips a second show while this instance is visible and the tag is attached.
        if (!(isVisible() && manager.findFragmentByTag(tag) != null)) {
            super.show(manager, tag);
        }
    }
}
