/*
 * Subclass that passes a null dialog to the parent constructor and then hides one view of the
 * inherited layout by its resource id.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.view.View;

import com.obmenia.sdk.dialog.LoginDialog_tencent;
import com.obmenia.sdk.utils.RUtils;

/**
 * The own channel's account login: the same view as LoginByAccountView_tencent. Register is
 * reached through LoginDialog's own buttons, so the view's register link is hidden.
 */
public class LoginByAccountView extends LoginByAccountView_tencent {

    public LoginByAccountView(Activity activity) {
        // The cast on null selects which parent constructor overload is called.
        super(activity, (LoginDialog_tencent) null);
        findViewById(RUtils.addRInfo("id", "buer_login_regaccount")).setVisibility(View.GONE);
    }
}
