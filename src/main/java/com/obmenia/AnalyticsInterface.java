/*
 * Analytics calls for levels, tasks, payments, item purchase, use and rewards, and account events.
 * isSupportMethod lets a caller check a method by name before calling it.
 */
package com.obmenia;

/**
 * Plugin of type 5 (analytics) behind AnalyticsPlugin.
 */
public interface AnalyticsInterface {
    boolean isSupportMethod(String methodName);

    void startLevel(String level);

    void failLevel(String level);

    void finishLevel(String level);

    void startTask(String taskType, String taskName);

    void failTask(String taskType);

    void finishTask(String taskType);

    void pay(double cash, int coin);

    void buy(String item, int num, double coin);

    void use(String item, int num, double price);

    void bonus(String item, int num, double currencyAmount, int currencyType);

    void login(String uid);

    void logout();

    void levelup(int level);
}
