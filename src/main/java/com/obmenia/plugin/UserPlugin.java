/*
 * Forwards account operations to a UserInterface that PluginLoader supplies for id 1. These are
 * login, custom login, account switching, the account center, logout, extra-data submission, exit,
 * gift codes and the game center. init, called directly or from login, is the only place the
 * plugin field is set.
 */
package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.PluginLoader;
import com.obmenia.UserExtraData;
import com.obmenia.UserInterface;
import com.obmenia.sdk.log.Log;

/**
 * Singleton front for the user plugin. Only login loads the plugin on demand; every call returns
 * silently when it is absent.
 */
public class UserPlugin {
    private UserInterface plugin;

    private static UserPlugin instance;

    private UserPlugin() {
    }

    public void init(Activity ctx) {
        // Once a plugin is held, further init calls return immediately and never replace it.
        if (plugin != null) return;
        UserInterface userInterface = (UserInterface) PluginLoader.getInstance().load(1, ctx);
        // Only a non-null load result is stored, so a failed load leaves the field null and the
        // next init or login retries; the log line runs regardless.
        if (userInterface != null) plugin = userInterface;
        Log.i("initPlugin user loaded");
    }

    public static UserPlugin getInstance() {
        if (instance == null) {
            instance = new UserPlugin();
        }
        return instance;
    }

    public boolean isSupported(String funcName) {
        if (plugin == null) return false;
        return plugin.isSupportMethod(funcName);
    }

    public void login(Activity context) {
        if (plugin == null) {
            init(context);
        }
        // Needed because init may still leave the field null; the call then returns instead of
        // dereferencing null.
        if (plugin == null) return;
        Log.i("t login now");
        plugin.login();
    }

    /**
     * Unlike login, this does not load on demand, so it is dropped unless init or login already
     * succeeded.
     */
    public void loginCustom(String customData) {
        if (plugin == null) return;
        plugin.loginCustom(customData);
    }

    public void switchLogin() {
        if (plugin == null) return;
        plugin.switchLogin();
    }

    public void showAccountCenter() {
        if (plugin == null) return;
        plugin.showAccountCenter();
    }

    public void logout() {
        if (plugin == null) return;
        plugin.logout();
    }

    /**
     * Dropped silently without a plugin, so extra data sent before login or init is lost.
     */
    public void submitExtraData(UserExtraData details) {
        if (plugin == null) return;
        plugin.submitExtraData(details);
    }

    public void exit() {
        if (plugin == null) return;
        plugin.exit();
    }

    public void postGiftCode(String code) {
        if (plugin == null) return;
        plugin.postGiftCode(code);
    }

    public void startGameCenter(String channel) {
        if (plugin == null) return;
        plugin.startGameCenter(channel);
    }
}
