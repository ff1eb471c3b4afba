/*
 * Wraps one reflected method and the object to call it on. The receiver is held only weakly, so
 * this handler does not keep it alive. Facts about the method are computed once in the
 * constructor. invoke reports whether the call actually completed.
 */
package com.galsavan.android.event;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射类
 */

public class ReflectMethodHandler implements Invocable {

    private WeakReference<Object> receiverRef;

    private Method method;

    private boolean isStatic;

    private boolean hasParameters;

    /**
     * setAccessible lets private methods be called. The parameter and static flags are cached so
     * invoke does not re-inspect the method.
     */
    ReflectMethodHandler(Object receiver, Method method) {
        receiverRef = new WeakReference<>(receiver);
        this.method = method;
        this.method.setAccessible(true);
        Class<?>[] parameterTypes = this.method.getParameterTypes();
        hasParameters = parameterTypes != null && parameterTypes.length != 0;
        int modifiers = this.method.getModifiers();
        isStatic = Modifier.isStatic(modifiers);
    }

    @Override
    public boolean invoke(Object... arguments) {
        // Every reflective failure, including an exception thrown inside the target method, is
        // swallowed and reported as false, the same result as a collected receiver.
        try {
            // Static methods ignore the weak reference, so they keep working after the receiver is
            // garbage-collected.
            if (isStatic) {
                if (hasParameters) {
                    method.invoke(null, arguments);
                    return true;
                } else {
                    // A method without parameters is called with no arguments, so extra published
                    // arguments do not cause an IllegalArgumentException.
                    method.invoke(null);
                    return true;
                }
            }

            Object receiver = receiverRef.get();
            if (receiver != null) {
                if (hasParameters) {
                    method.invoke(receiver, arguments);
                    return true;
                } else {
                    method.invoke(receiver);
                    return true;
                }
            } else {
                // The receiver has been garbage-collected, so nothing is called.
                return false;
            }

        } catch (IllegalAccessException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        }
    }

}
