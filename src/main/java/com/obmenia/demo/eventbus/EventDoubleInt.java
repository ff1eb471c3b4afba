/*
 * Immutable pair of ints set in the constructor; nothing checks that the month lies in any range.
 */
package com.obmenia.demo.eventbus;

/**
 * A year and month picked for the pay records.
 */
public class EventDoubleInt {
    private final int year;
    private final int month;

    public EventDoubleInt(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
