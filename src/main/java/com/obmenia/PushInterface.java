/*
 * Contract for a push plugin: start and stop the service, manage tags and aliases, and schedule a
 * notification given as JSON text.
 */
package com.obmenia;

/**
 * Plugin of type 3 (push) behind PushPlugin.
 */
public interface PushInterface {
    boolean isSupportMethod(String methodName);

    void scheduleNotification(String json);

    void startPush();

    void stopPush();

    void addTags(String... tags);

    void removeTags(String... tags);

    void addAlias(String alias);

    void removeAlias(String alias);
}
