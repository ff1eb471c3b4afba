/*
 * Keeps one lazily created push front. It loads a PushInterface from PluginLoader and forwards
 * several requests to it: starting and stopping the service, adding and removing tags and aliases,
 * and scheduling notifications. isSupported and every forwarding method pass through checkInited.
 * A call made before a successful init is logged and dropped instead of failing. init reassigns
 * the plugin each time it runs.
 */
package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.PluginLoader;
import com.obmenia.PushInterface;
import com.obmenia.sdk.log.Log;

public class PushPlugin {

    private PushInterface plugin;

    private static PushPlugin instance;

    private PushPlugin() {
    }

    ;

    public void init(Activity ctx) {
        plugin = (PushInterface) PluginLoader.getInstance().load(3, ctx);
    }

    public static PushPlugin getInstance() {
        if (instance == null) {
            instance = new PushPlugin();
        }
        return instance;
    }

    public boolean isSupported(String funcName) {
        if (checkInited()) {
            return plugin.isSupportMethod(funcName);
        }
        return false;
    }

    public void scheduleNotification(String json) {
        if (checkInited()) {
            // The JSON text is forwarded as-is; its format is defined by the plugin and not
            // checked here.
            plugin.scheduleNotification(json);
        }
    }

    /**
     * 启动推送服务
     */
    public void startPush() {
        if (checkInited()) {
            plugin.startPush();
        }
    }

    /**
     * 停止推送服务
     */
    public void stopPush() {
        if (checkInited()) {
            plugin.stopPush();
        }
    }

    /**
     * 为设备添加标签
     *
     * @param tags
     */
    public void addTags(String... tags) {
        if (checkInited()) {
            // The varargs reach the plugin as one array, so a call with no tags passes an empty
            // array rather than being skipped.
            plugin.addTags(tags);
        }
    }

    /**
     * 删除设备上的标签
     *
     * @param tags
     */
    public void removeTags(String... tags) {
        if (checkInited()) {
            // Same array handling as addTags; an empty call still reaches the plugin.
            plugin.removeTags(tags);
        }
    }

    /**
     * 为设备添加别名
     *
     * @param alias
     */
    public void addAlias(String alias) {
        if (checkInited()) {
            // The alias is passed through unchecked; null or empty values are left to the plugin.
            plugin.addAlias(alias);
        }
    }


    /**
     * 删除设备上的别名
     *
     * @param alias
     */
    public void removeAlias(String alias) {
        if (checkInited()) {
            plugin.removeAlias(alias);
        }
    }

    /**
     * Logs an error on each dropped call, so repeated calls before init produce repeated log
     * lines.
     */
    private boolean checkInited() {
        if (plugin == null) {
            Log.e("The push plugin is not inited or inited failed.");
            return false;
        } else {
            return true;
        }
    }
}
