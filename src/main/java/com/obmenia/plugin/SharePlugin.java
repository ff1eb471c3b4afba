/*
 * Keeps one lazily created share front. init loads a ShareInterface from PluginLoader, and share
 * forwards ShareParams to it. Both share and isSupported pass through checkInited, which logs and
 * skips when nothing is loaded. Unlike PayPlugin, nothing here loads the plugin on demand.
 */
package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.PluginLoader;
import com.obmenia.ShareInterface;
import com.obmenia.ShareParams;
import com.obmenia.sdk.log.Log;

public class SharePlugin {

    private ShareInterface plugin;

    private static SharePlugin instance;


    public static SharePlugin getInstance() {
        if (instance == null) {
            instance = new SharePlugin();
        }
        return instance;
    }

    private SharePlugin() {
    }

    ;

    public void init(Activity ctx) {
        // Reassigns the plugin on every call, including with whatever the loader returns on a
        // later attempt.
        plugin = (ShareInterface) PluginLoader.getInstance().load(4, ctx);
    }

    public boolean isSupported(String funcName) {
        if (checkInited()) {
            return plugin.isSupportMethod(funcName);
        }
        return false;
    }

    /**
     * Does nothing except log if init has not produced a plugin, so callers get no result to
     * check.
     */
    public void share(ShareParams params) {
        if (checkInited()) {
            plugin.share(params);
        }
    }

    private boolean checkInited() {
        if (plugin == null) {
            Log.e("The share plugin is not inited or inited failed.");
            return false;
        } else {
            return true;
        }
    }
}
