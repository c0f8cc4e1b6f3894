/*
 * Holds a mutable int count with no synchronization. increment returns the updated value, so the
 * first call on a new counter returns 1.
 */
package com.torronix.ratpack.support2;

public final class Counter2 {

    private int value;

    public Counter2() {
        this(0);
    }

    public Counter2(int value) {
        this.value = value;
    }

    public int increment() {
        return ++this.value;
    }

    public int getValue() {
        return value;
    }
}
