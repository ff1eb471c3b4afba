/*
 * Contract for a payment plugin; callers can ask isSupportMethod before pay.
 */
package com.obmenia;

/**
 * Plugin of type 2 (payment) behind PayPlugin.
 */
public interface PayInterface {
    void pay(PayParams data);

    boolean isSupportMethod(String methodName);
}
