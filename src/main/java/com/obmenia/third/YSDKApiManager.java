/*
 * Carries out anti-addiction instructions from YSDK: type 1 or 2 shows an alert dialog that cannot
 * be cancelled, and type 3 shows a web page in a popup over the activity's window. One static flag
 * stops a second instruction from being shown while one is still on screen. Each button handler
 * clears the flag, logging the user out through Tsdk first when modal is 1. Once a dialog or popup
 * has been put up, the execution is reported back through YSDKApi.reportAntiAddictExecute with the
 * current time.
 */
package com.obmenia.third;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obmenia.BeSdk;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * ysdkManager
 */

public class YSDKApiManager {

    //防沉迷接口状态机
    public static boolean mAntiAddictExecuteState = false;

    /**
     * 防沉迷指令执行：根据type弹出提示框或网页弹窗，
     * modal为1时强制用户下线，执行后上报给YSDK。
     */
    public static void executeInstruction(final Activity activity, final AntiAddictRet data) {
        Log.e("onLoginLimitNotify: "+data.ret+",,,,,type:"+data.type+",,,,modal:"+data.modal);
        // modal is copied into a final local so the anonymous click listeners below can still read
        // it after this method has returned.
        final int modal = data.modal;
        // Only types 1, 2 and 3 do anything; any other type reaches default and is neither shown
        // nor reported.
        switch (data.type) {
            case 1:
            case 2: {
                //中部弹框
                if (!mAntiAddictExecuteState) {
                    // The flag is set before anything is shown and is cleared by the dialog or
                    // popup button, or when the popup cannot be shown.
                    changeExecuteState(true);
                    // The dialog is tied to the activity passed in, not to the application context
                    // used for the popup layout below.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    //标题
                    builder.setTitle(data.title);
                    //弹窗内容
                    builder.setMessage(data.content);
                    //确认按钮及点击回调
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //根据阻断模式强制用户下线
                            if (modal == 1) {
                                // The logout happens only when modal is 1; for any other modal the
                                // dialog just closes and the user stays logged in.
                                Tsdk.getInstance().logout();
                            }
                            //重置防沉迷执行状态
                            changeExecuteState(false);
                        }
                    });
                    // Without this, back or an outside tap could close the dialog without running
                    // the button handler, which would leave the flag set and skip every later
                    // instruction.
                    builder.setCancelable(false);
                    // The report below follows show() at once, so its timestamp is when the dialog
                    // appeared, not when the user pressed the button.
                    builder.show();
                    //上报执行情况给腾讯
                    YSDKApi.reportAntiAddictExecute(data, System.currentTimeMillis());
                }
                break;
            }
            case 3: {
                //防沉迷网页弹窗指令
                if (!mAntiAddictExecuteState) {
                    changeExecuteState(true);
                    try {
                        //防沉迷时间窗口提示
                        View contentView = View.inflate(BeSdk.getInstance().getApplication(),
                                RUtils.addRInfo(BeSdk.getInstance().getApplication(),"layout","xx_pop_window_web_layout"), null);
                        // Views are found by ids returned from RUtils.addRInfo for a resource type
                        // and name; if a lookup gives null, the calls below throw and the catch
                        // clears the flag.
                        WebView webView = contentView.findViewById(RUtils.addRInfo(BeSdk.getInstance().getApplication(),"id","xx_pop_window_webview"));
                        Button finish = contentView.findViewById(RUtils.addRInfo(BeSdk.getInstance().getApplication(),"id","xx_pop_window_close"));

                        webView.getSettings().setJavaScriptEnabled(true);
                        // Setting a plain WebViewClient makes links open inside this WebView
                        // rather than being handed to another app.
                        webView.setWebViewClient(new WebViewClient());
                        webView.loadUrl(data.url);
                        // The popup is a fixed 1000 by 1000 pixels whatever the screen size.
                        final PopupWindow popupWindow = new PopupWindow(contentView, 1000, 1000);
                        popupWindow.setTouchable(true);
                        // With outside touches off, the close button is the only way the user can
                        // dismiss the popup and clear the flag.
                        popupWindow.setOutsideTouchable(false);
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        //关闭按钮及点击回调
                        finish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (modal == 1) {
                                    //强制用户下线
                                    Tsdk.getInstance().logout();
                                }
                                // The popup is dismissed before the flag is cleared, so a new
                                // instruction cannot be shown while this popup is still up.
                                popupWindow.dismiss();
                                //重置防沉迷执行状态
                                changeExecuteState(false);
                            }
                        });

                        //弹窗需要挂在已显示的窗口上
                        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                    } catch (Exception e) {
                        // Nothing was shown: the flag is cleared and the execution is not reported.
                        Log.e("executeInstruction: "+e.getMessage());
                        changeExecuteState(false);
                        break;
                    }
                    //上报执行情况给腾讯
                    YSDKApi.reportAntiAddictExecute(data, System.currentTimeMillis());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Every change to the execution flag in this class goes through this method.
     */
    private static void changeExecuteState(boolean status) {
        mAntiAddictExecuteState = status;
    }
}
