/*
 * Gathers static helpers: number conversions that defer to Numeric, a debug-flag query on
 * FusionSDK, and app restart. A restart finishes any paused or stopped activities it finds through
 * reflection on the framework's ActivityThread. It then finishes the given activity, starts the
 * package's launch intent in a new task, and kills its own process. Both public restartApp methods
 * swallow every exception, so a failed restart gives the caller no signal.
 */
package com.galsavan.android.fusion.open.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.galsavan.android.common.Numeric;
import com.galsavan.android.fusion.FusionSDK;

import java.lang.reflect.Field;
import java.util.Map;

public class FusionAider {

    private static final String TAG = "FusionAider";

    /**
     * Result and default handling come entirely from Numeric.convertToNumber.
     */
    @Deprecated
    public static float convertToNumber(String str, float defaultValue) {
        return Numeric.convertToNumber(str, defaultValue);
    }

    @Deprecated
    public static int convertToNumber(String str, int defaultValue) {
        return Numeric.convertToNumber(str, defaultValue);
    }

    /**
     * Reads the flag live from the FusionSDK singleton on every call.
     */
    public static boolean isDebugMode() {
        return FusionSDK.getInstance().isDebugMode();
    }

    /**
     * 结束已暂停或已停止的 Activity
     */
    @SuppressWarnings("unchecked")
    private static void finishStaleActivities() {
        Class activityThreadClass;
        try {
            // Gets the process's ActivityThread through its static currentActivityThread method
            // and reads its private mActivities field.
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(activityThreadClass);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Object activities = activitiesField.get(activityThread);
            // If the field is not a Map, no activity is finished and the restart continues.
            if (!(activities instanceof Map<?, ?>))
                return;

            Map<?, ?> activityTokens = (Map<?, ?>) activities;
            for (Object activityRecord : activityTokens.values()) {
                Class<?> activityRecordClass = null;
                // The nested record class is taken as the first one named ActivityRecord or
                // ActivityClientRecord; if neither exists, every record is skipped.
                for (Class clz : activityThreadClass.getDeclaredClasses()) {
                    if (clz.getSimpleName().equals("ActivityRecord") || clz.getSimpleName().equals("ActivityClientRecord")) {
                        activityRecordClass = clz;
                        break;
                    }
                }
                if (activityRecordClass != null) {
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    boolean paused = (Boolean) pausedField.get(activityRecord);
                    Field stoppedField = activityRecordClass.getDeclaredField("stopped");
                    stoppedField.setAccessible(true);
                    boolean stopped = (Boolean) stoppedField.get(activityRecord);

                    // Only paused or stopped activities are finished; a resumed one stays open.
                    if (paused || stopped) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        Activity activity = (Activity) activityField.get(activityRecord);
                        activity.finish();
                    }
                }
            }
        }
        catch (Exception e) {
            // Any reflection failure is printed and ignored, and later records in the loop are not
            // visited.
            e.printStackTrace();
        }
    }

	private static void relaunchApp(Activity activity) {

        // Builds the start intent for this app's own package and sends it through the given
        // activity.
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(launchIntent);
	}

    /**
     * 重启应用
     */
    private static void restartFrom(Activity activity) {
        // Order matters: stale activities close first, then the current one, then the relaunch is
        // requested, and only then is the process killed, so the start request is issued before
        // the process ends.
        finishStaleActivities();

        // 关闭并重启应用程序
        if (activity != null)
            activity.finish();
        else
            activity = FusionSDK.getInstance().getContext();
        // 重启应用程序
        relaunchApp(activity);
        // Ends this process, so no in-memory state of the app carries over.
        Process.killProcess(Process.myPid());
    }

    /**
     * 重启应用程序
     */
    public static void restartApp() {
        // Any exception, including a failure while relaunching, is dropped silently.
        try {
            restartFrom(null);
        }
        catch (Exception e) {
        }
    }

    /**
     * 重启应用程序
     */
    public static void restartApp(Activity activity){
        // Same as restartApp(), but finishes the given activity before relaunching.
        try {
            restartFrom(activity);
        }
        catch (Exception e) {
        }
    }
}
