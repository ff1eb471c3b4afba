/*
 * Static reflection helpers that find methods through a class's superclass chain, invoke them
 * ignoring access modifiers, and read public static fields. Every failure is logged and reported
 * as false or null instead of being thrown.
 */
package com.galsavan.android.common.reflect;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers. Failures are logged and give false / null.
 */
public class ReflectionUtil {

    private static final String TAG = "ReflectionUtil";

    private ReflectionUtil() {
    }

    /**
     * Walks from the receiver's class up through each superclass with getDeclaredMethod, so
     * private and protected methods of ancestors are found. Interfaces are not searched. Parameter
     * types must match exactly: Integer.class does not find a method taking int.
     */
    private static Method findMethod(Class<?> type, String methodName, Class<?>[] argsClass) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(methodName, argsClass);
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        return null;
    }

    public static boolean existsInstanceMethod(Object receiver, String methodName, Class<?>[] argsClass) {
        return receiver != null && findMethod(receiver.getClass(), methodName, argsClass) != null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(Object receiver, String methodName, Class[] argsClass, Object[] args) {
        if (receiver == null) {
            return null;
        }
        Method method = findMethod(receiver.getClass(), methodName, argsClass);
        if (method == null) {
            Log.e(TAG, "can not find " + methodName + " in " + receiver.getClass().getName());
            return null;
        }
        try {
            // Needed so private or protected methods found by findMethod can be called at all.
            method.setAccessible(true);
            // The cast is unchecked, so a wrong T fails at the caller's assignment, outside this
            // catch. An exception thrown by the invoked method is caught here and gives null.
            return (T) method.invoke(receiver, args);
        } catch (Exception e) {
            Log.e(TAG, "invoking " + methodName + " failed: " + e);
            return null;
        }
    }

    /**
     * Value of a static field, e.g. an int constant boxed as Integer; null when absent.
     */
    public static Object getConstantValue(Class<?> type, String fieldName) {
        try {
            // getField finds only public fields, inherited ones included. A non-static field makes
            // get(null) throw, which ends in null, and a field that holds null cannot be told
            // apart from a missing one.
            Field field = type.getField(fieldName);
            return field.get(null);
        } catch (Exception e) {
            Log.e(TAG, "can not read " + fieldName + " of " + type.getName());
            return null;
        }
    }
}
