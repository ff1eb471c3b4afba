/*
 * A call target whose boolean result BaseReceiver.handle ignores.
 */
package com.galsavan.android.event;

public interface Invocable {

    /**
     * Returns false when the call could not be made.
     */
    boolean invoke(Object... args);
}
