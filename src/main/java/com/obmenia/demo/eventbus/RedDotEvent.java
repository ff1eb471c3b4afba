/*
 * Immutable event carrying one flag fixed at construction.
 */
package com.obmenia.demo.eventbus;

/**
 * Shows (true) or hides (false) the customer-service red dot.
 */
public class RedDotEvent {
    private final boolean show;

    public RedDotEvent(boolean show) {
        this.show = show;
    }
}
