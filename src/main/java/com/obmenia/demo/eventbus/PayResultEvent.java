/*
 * Immutable event pairing a pay code with its message, both fixed at construction and read back
 * through getters.
 */
package com.obmenia.demo.eventbus;

/**
 * Result of a payment started from the pay dialog (10 success, 11 fail, 33 cancel).
 */
public class PayResultEvent {
    private final int payCode;
    private final String msg;

    public PayResultEvent(int payCode, String msg) {
        this.payCode = payCode;
        this.msg = msg;
    }

    public int getPayCode() {
        return payCode;
    }

    public String getMsg() {
        return msg;
    }
}
