package com.torronix.scan.plugin.internal.capture.task;

/**
 * The number of tasks registered in the build.
 */
public final class TaskRegistrationCounter {

    private long count;

    public synchronized void increment() {
        count++;
    }

    public synchronized long count() {
        return count;
    }
}
