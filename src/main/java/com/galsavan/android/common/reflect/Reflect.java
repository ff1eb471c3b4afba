/*
 * Static helpers that call methods by name through reflection. The instance variant delegates to
 * ReflectionUtil. The static variant looks the method up itself and turns each failure into a
 * logged message and a null result.
 */
package com.galsavan.android.common.reflect;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflect {
    private static final String TAG = "Reflect";

    private Reflect() {
    }

    public static <T> T invokeInstanceMethod(Object receiver, String methodName, Class[] argsClass, Object[] args) {
        return ReflectionUtil.invokeInstanceMethod(receiver, methodName, argsClass, args);
    }

    /**
     * getDeclaredMethod finds only methods declared on classType itself, not inherited ones.
     * invoke(null, ...) works only for static methods. A null return may mean a failure, a void
     * method or a genuine null result. The unchecked cast means a wrong T only fails where the
     * caller uses the value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeStaticDeclaredMethod(Class<?> classType, String methodName, Class[] argsClass, Object[] args) {
        Method method;
        try {
            method = classType.getDeclaredMethod(methodName, argsClass);
            return (T) method.invoke(null, args);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "can not find " + methodName + " in " + classType.getName());
        } catch (IllegalAccessException e) {
            Log.e(TAG, methodName + " is not accessible");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "arguments are error when invoking " + methodName);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "an exception was thrown by the invoked method when invoking " + methodName);
        }
        return null;
    }
}
