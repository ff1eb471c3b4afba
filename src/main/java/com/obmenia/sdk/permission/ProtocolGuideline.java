/*
 * Decides whether to show the agreement dialog and the settings prompt before continuing with a
 * caller's callback. The agreement page URL comes from the SDK parameter BUER_PROTOCOL_GUIDELINE.
 * Through SPUtils, acceptance is stored as the GUIDELINE flag and the settings acknowledgement as
 * MIUI_GUIDELINE. Each path either shows a dialog whose confirming button later runs the callback,
 * or runs the callback at once. Rejecting the agreement exits the process instead.
 */
package com.obmenia.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.sdk.utils.HardWareUtils;
import com.obmenia.sdk.utils.SPUtils;

public class ProtocolGuideline {
    /**
     * Shows the agreement whenever a URL is configured, without checking the stored GUIDELINE
     * flag; with no parameters or an empty URL the callback runs immediately.
     */
    public static void show(Activity activity, Runnable callback) {
        SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
        if (sdkParams != null) {
            String protocolGuideline = sdkParams.getString("BUER_PROTOCOL_GUIDELINE");
            if (!TextUtils.isEmpty(protocolGuideline)) {
                final ProtocolDialog dialog = ProtocolDialog.getInstance().setGuideline(protocolGuideline);
                // Accepting dismisses the dialog, records GUIDELINE as true and continues with the
                // callback.
                dialog.setLeftBtnVisibility(View.VISIBLE).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        SPUtils.put(activity, "GUIDELINE", true);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
                dialog.show(activity.getFragmentManager(), "ProtocolGuideline");
            } else {
                if (callback != null) {
                    callback.run();
                }
            }
        } else {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * 先处理 MIUI 设置引导，未同意过协议时再展示协议弹框
     */
    public static void showOnlyBySdk(Activity activity, Runnable callback) {
        // 权限申请
        ProtocolGuideline.requestMiUINetworkCompatApi31(activity, true, new Runnable() {
            @Override
            public void run() {
                // Skips the agreement once GUIDELINE is true, so the dialog keeps appearing only
                // until the user has accepted it.
                final boolean guideline = (boolean) SPUtils.get(activity, "GUIDELINE", false);
                if (!guideline) {
                    SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
                    if (sdkParams != null) {
                        String protocolGuideline = sdkParams.getString("BUER_PROTOCOL_GUIDELINE");
                        if (!TextUtils.isEmpty(protocolGuideline)) {
                            final ProtocolDialog dialog = ProtocolDialog.getInstance().setGuideline(protocolGuideline);
                            dialog.setLeftBtnVisibility(View.VISIBLE).setRightClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    SPUtils.put(activity, "GUIDELINE", true);
                                    if (callback != null) {
                                        callback.run();
                                    }
                                }
                            });
                            dialog.show(activity.getFragmentManager(), "ProtocolGuideline");
                            // Returns so that the callback waits for the accept click instead of
                            // running now.
                            return;
                        }
                    }
                }
                // Reached when the agreement was already accepted, the parameters are missing or
                // the URL is empty.
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * SDK 31+ 的 MIUI 设备上弹出设置引导；filter 为 true 时，点过“已设置”后不再弹出
     */
    public static void requestMiUINetworkCompatApi31(final Activity activity, boolean filter, final Runnable callback) {
        boolean miui = false;
        // The prompt applies only with a non-null activity, API 31 or above, and
        // HardWareUtils.isMiui() returning true.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && HardWareUtils.isMiui()) {
            miui = true;
        }
        // With filter true, a stored MIUI_GUIDELINE flag also skips the prompt; with filter false
        // the prompt shows every time on matching devices.
        if (!miui || (filter && (boolean) SPUtils.get(activity, "MIUI_GUIDELINE", false))) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        final MiUIGuidelineDialog dialog = MiUIGuidelineDialog.getInstance();
        dialog.setLeftBtnVisibility(View.VISIBLE).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirming left button stores the flag and is the only button that continues
                // to the callback.
                dialog.dismiss();
                SPUtils.put(activity, "MIUI_GUIDELINE", true);
                if (callback != null) {
                    callback.run();
                }
            }
        }).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's system details page with a fixed request code. The dialog stays
                // open and the callback does not run, so the user must come back and press the
                // left button.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, 202204);
            }
        });
        dialog.show(activity.getFragmentManager(), "MiuiGuideline");
    }
}
