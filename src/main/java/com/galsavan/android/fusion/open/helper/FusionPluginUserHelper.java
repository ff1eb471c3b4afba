/*
 * Base class for user plugins that implements every IPluginUser operation as an empty method, and
 * showAccountCenter as returning false. A subclass overrides only the calls its platform supports.
 */
package com.galsavan.android.fusion.open.helper;

import android.app.Activity;

import com.galsavan.android.fusion.open.iface.IPluginUser;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;

public abstract class FusionPluginUserHelper implements IPluginUser {

    public void init() {

    }

    /**
     * Left abstract, so every subclass must state which method names it handles, even though each
     * operation has an empty default.
     */
    @Override
    public abstract boolean isSupportMethod(String method);

    @Override
    public void loginCustom(String params) {

    }

    @Override
    public void login() {

    }

    @Override
    public void switchLogin() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void openCustomerService(Activity activity) {

    }

    @Override
    public void openUserCenter(Activity activity) {

    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void openForum() {

    }

    @Override
    public void openVPlayer() {

    }

    @Override
    public void submitExtraData(ExtraParameters parameters) {

    }
}
