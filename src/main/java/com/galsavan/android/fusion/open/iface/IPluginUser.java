/*
 * User plugin contract, identified by PLUGIN_TYPE 1 (payment plugins use 2). It covers login,
 * logout, exit, service pages and extra-data submission, and FusionPluginUserHelper gives it empty
 * defaults.
 */
package com.galsavan.android.fusion.open.iface;

import android.app.Activity;

import com.galsavan.android.fusion.open.parameters.ExtraParameters;

public interface IPluginUser extends IPluginBase {

    int PLUGIN_TYPE = 1;

    void loginCustom(String params);
    void login();
    void switchLogin();
    void logout();


    void exit();
    void openCustomerService(Activity activity);

    void openUserCenter(Activity activity);

    boolean showAccountCenter();
    void openForum();

    void openVPlayer();

    void submitExtraData(ExtraParameters extraData);
}
