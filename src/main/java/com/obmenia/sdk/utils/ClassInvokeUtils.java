/*
 * Reflection helpers that call optional libraries and hidden platform members only when they are
 * present at runtime. Every method catches its own exceptions, so a missing class or member makes
 * it do nothing, or return false for the root check; only installLeakCanary prints the stack
 * trace.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ClassInvokeUtils {

    public static void installLeakCanary(Application application) {
        try {
            Class<?> leakCanary = Class.forName("com.squareup.leakcanary.LeakCanary");
            // The static install(Application) method is invoked with a null receiver.
            leakCanary.getMethod("install", new Class[]{Application.class}).invoke(null, application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static boolean getIsRoot() {
        try {
            Class<?> safeManager = Class.forName("com.hardy.safeverify.SafeManager");
            // A null result fails while unboxing, and the catch turns that into false.
            return (boolean) safeManager.getMethod("isRoot").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    @Deprecated
    public static void env(Context ctx, InvocationHandler handler, ClassLoader classLoader) {
        try {
            Class<?> safeManager = Class.forName("com.hardy.safeverify.SafeManager");
            Class<?> callBack = Class.forName("com.hardy.safeverify.SafeManager$CallBack");
            // The handler receives the callback calls through a dynamic proxy that implements the
            // nested CallBack interface, defined in the given class loader.
            safeManager.getMethod("env", new Class[]{Context.class, callBack}).invoke(null, new Object[]{ctx, Proxy.newProxyInstance(classLoader, new Class<?>[]{callBack}, handler)});
        } catch (Exception e) {
        }
    }

    /**
     * Works on hidden platform members: it first makes a constructor of the internal package class
     * accessible, then marks the hidden API warning as already shown on the current activity
     * thread, so that warning dialog is not displayed.
     */
    public static void closeAndroidPDialog() {
        try {
            Class pkgParserPkgCls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = pkgParserPkgCls.getDeclaredConstructor(new Class[]{String.class});
            constructor.setAccessible(true);
        } catch (Exception ignored) {
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
        }
    }

    @Deprecated
    public static void resumeUnityPlayer(Activity activity) {
        try {
            // Throws when the player activity class is absent, skipping the rest.
            Class.forName("com.unity3d.player.UnityPlayerActivity");
            Class<?> aClass = activity.getClass();
            Field mUnityPlayer = null;
            // walk up the class hierarchy until the field is found
            while (aClass != Object.class) {
                try {
                    mUnityPlayer = aClass.getDeclaredField("mUnityPlayer");
                    break;
                } catch (Exception e) {
                }
                aClass = aClass.getSuperclass();
            }
            if (mUnityPlayer == null) return;
            mUnityPlayer.setAccessible(true);
            // If the field holds null, getClass throws and the outer catch absorbs it.
            Object o = mUnityPlayer.get(activity);
            Method resume = o.getClass().getMethod("resume");
            resume.invoke(o);
            // Called directly on the activity, not delivered by the window system.
            activity.onWindowFocusChanged(true);
            Log.i("UnityPlayer", "resumeUnityPlayer");
        } catch (Exception e) {
        }
    }

    public static void resumeCocos2dx(Activity activity) {
        try {
            // Presence check only; if the engine class is absent the focus call is skipped.
            Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            // Fires only when the window lacks focus, so a focused activity gets no extra
            // callback.
            if (activity != null && !activity.hasWindowFocus()) {
                activity.onWindowFocusChanged(true);
            }
        } catch (Exception e) {
        }
    }
}
