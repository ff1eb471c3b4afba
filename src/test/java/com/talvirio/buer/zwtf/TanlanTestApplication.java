/*
 * Before the real onCreate, replaces Bugly's private upload executor with a new single-thread
 * scheduler if the previous start shut it down, so this start can schedule upload passes again.
 */
package com.talvirio.buer.zwtf;

import com.sydevo.android.bugly.Bugly;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The manifest's application for test classes that start it once a test in one JVM. On a phone
 * each start is a new process; here Bugly's upload executor, shut down once a pass finds no crash
 * files, is made anew before the app starts Bugly again.
 */
public class TanlanTestApplication extends TanlanApplication {

    @Override
    public void onCreate() {
        try {
            Field field = Bugly.class.getDeclaredField("executor");
            field.setAccessible(true);
            // Only a shut-down executor is replaced; a live one is kept along with its queued
            // passes.
            if (((ExecutorService) field.get(Bugly.getInstance())).isShutdown()) {
                field.set(Bugly.getInstance(), Executors.newSingleThreadScheduledExecutor());
            }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the application's start at once.
            throw new IllegalStateException(e);
        }
        // super runs after the swap, because the app's start starts Bugly, which schedules on this
        // executor.
        super.onCreate();
    }
}
