/*
 * Keeps one lazily created payment front. init loads a PayInterface from PluginLoader only once.
 * pay forwards the PayParams after loading the plugin on demand. ControlCenter.startPay calls pay
 * for channels that do not use the built-in pay dialog.
 */
package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.PayInterface;
import com.obmenia.PayParams;
import com.obmenia.PluginLoader;
import com.obmenia.sdk.log.Log;

public class PayPlugin {

    private PayInterface plugin;

    private static PayPlugin instance;

    private PayPlugin() {
    }

    public static PayPlugin getInstance() {
        if (instance == null) {
            instance = new PayPlugin();
        }
        return instance;
    }

    public void init(Activity ctx) {
        // Makes init a no-op once a plugin is held, but if the loader returned null a later call
        // tries again; the log line below runs either way.
        if (plugin != null) return;
        plugin = (PayInterface) PluginLoader.getInstance().load(2, ctx);
        Log.i("initPlugin payment loaded");
    }

    public boolean isSupported(String funcName) {
        if (plugin == null) return false;
        return plugin.isSupportMethod(funcName);
    }

    /**
     * Unlike isSupported, which just answers false, this first tries to load the plugin with the
     * given activity.
     */
    public void pay(Activity context, PayParams params) {
        if (plugin == null) {
            init(context);
        }
        Log.i("t pay now");
        plugin.pay(params);
    }

}
