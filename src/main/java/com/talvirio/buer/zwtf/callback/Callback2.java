/*
 * Declares a single callback whose onFinish takes no arguments and returns nothing, for signalling
 * that some work has completed.
 */
package com.talvirio.buer.zwtf.callback;

public interface Callback2 {
    public abstract void onFinish();
}
