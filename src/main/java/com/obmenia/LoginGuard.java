/*
 * Static check answering true only when an Application is given and the network is reachable.
 */
package com.obmenia;

import android.app.Application;

import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.ToastUtils;

/**
 * Gate in front of a third-party login: without a network the login could not reach the channel
 * server afterwards, so it is refused with a toast.
 */
public class LoginGuard {

    public static boolean check(Application app) {
        // A null application fails silently, with no toast, as there is no context to show one
        // with.
        if (app == null) {
            return false;
        }
        if (!CommonUtils.isNetWorkAvailable(app)) {
            ToastUtils.toastShow(app, "网络异常,请检查连接状态或稍后再试");
            return false;
        }
        return true;
    }
}
