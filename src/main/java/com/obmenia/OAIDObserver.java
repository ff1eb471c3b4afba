/*
 * Single-method callback, so a lambda can stand in for it.
 */
package com.obmenia;

/**
 * Receives the device's OAID once it is known ("" when the device has none).
 */
public interface OAIDObserver {
    void valid(String oaid);
}
