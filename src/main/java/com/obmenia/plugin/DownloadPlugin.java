/*
 * Keeps one lazily created front that loads a DownloadInterface from PluginLoader in init and
 * forwards download requests to it. Both public calls pass through checkInited, which logs an
 * error and skips the work when init has not run or left no plugin.
 */
package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.DownloadInterface;
import com.obmenia.PluginLoader;
import com.obmenia.sdk.log.Log;

public class DownloadPlugin {

    private DownloadInterface plugin;

    private static DownloadPlugin instance;
    private DownloadPlugin(){
    };
    public static DownloadPlugin getInstance(){
        if (instance == null){
            instance = new DownloadPlugin();
        }
        return instance;
    }

    public void init(Activity ctx){
        // Reassigns the plugin on every call; there is no guard against loading twice.
        plugin = (DownloadInterface) PluginLoader.getInstance().load(6, ctx);
    }

    public boolean isSupported(String funcName){
        if(checkInited()){
            return plugin.isSupportMethod(funcName);
        }
        return false;
    }

    /**
     * Returns nothing, so the caller cannot tell whether the request was forwarded or dropped by
     * checkInited.
     */
    public void download(String url, boolean overwriteExists, boolean showNotification) {
        if(checkInited()){
            plugin.download(url, overwriteExists, showNotification);
        }
    }

    /**
     * Shared guard that logs an error only on the missing-plugin path.
     */
    private boolean checkInited(){
        if (plugin == null){
            Log.e("The download plugin is not inited or inited failed.");
            return false;
        }else{
            return true;
        }
    }

}
