/*
 * Keeps one lazily created instance that forwards gameplay and economy analytics to an
 * AnalyticsInterface supplied by PluginLoader. This covers level and task progress, real-money
 * payments, item buy, use and bonus, login, logout and level-ups. init must run first. Until it
 * stores a non-null plugin, every forwarding method returns silently and isSupported answers
 * false. Unlike the download and push fronts, a missing plugin is not logged.
 */
package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.AnalyticsInterface;
import com.obmenia.PluginLoader;

public class AnalyticsPlugin {

    private AnalyticsInterface plugin;

    private static AnalyticsPlugin instance;
    private AnalyticsPlugin(){
    };
    public static AnalyticsPlugin getInstance(){
        if (instance == null){
            instance = new AnalyticsPlugin();
        }
        return instance;
    }

    public void init(Activity ctx){
        // Passes 5 to the loader, while the sibling fronts pass 1 (user), 2 (pay), 3 (push), 4
        // (share) and 6 (download). Each call reassigns the field with whatever load returns,
        // because there is no repeat-init guard as in PayPlugin.
        plugin = (AnalyticsInterface) PluginLoader.getInstance().load(5, ctx);
    }

    /**
     * Lets callers probe the plugin for an optional method by name before calling it; with no
     * plugin this answers false instead of throwing.
     */
    public boolean isSupported(String funcName){
        if (plugin == null) return false;
        return plugin.isSupportMethod(funcName);
    }

    public void startLevel(String level) {
        // Each forwarding method uses the same null guard, so calls made before init are dropped
        // with no log and no error.
        if (plugin == null) return;
        plugin.startLevel(level);
    }

    public void failLevel(String level) {
        if (plugin == null) return;
        plugin.failLevel(level);
    }

    public void finishLevel(String level) {
        if (plugin == null) return;
        plugin.finishLevel(level);
    }

    public void startTask(String taskType, String taskName){
        if (plugin == null) return;
        plugin.startTask(taskType, taskName);
    }

    public void failTask(String taskType){
        if (plugin == null) return;
        plugin.failTask(taskType);
    }

    public void finishTask(String taskType) {
        if (plugin == null) return;
        plugin.finishTask(taskType);
    }

    /**
     * Amounts and counts pass through unchanged; no range or sign check happens here.
     */
    public void pay(double cash, int coin) {
        if (plugin == null) return;
        plugin.pay(cash, coin);
    }

    public void buy(String item, int num, double coin) {
        if (plugin == null) return;
        plugin.buy(item, num, coin);
    }

    public void use(String item, int num, double price) {
        if (plugin == null) return;
        plugin.use(item, num, price);
    }

    public void bonus(String item, int num, double currencyAmount, int currencyType) {
        if (plugin == null) return;
        plugin.bonus(item, num, currencyAmount, currencyType);
    }

    public void login(String uid) {
        if (plugin == null) return;
        plugin.login(uid);
    }

    public void logout() {
        if (plugin == null) return;
        plugin.logout();
    }

    public void levelup(int level) {
        if (plugin == null) return;
        plugin.levelup(level);
    }
}
