/*
 * Immutable holder of one message with two long identifiers and a flag for the standard error
 * stream, all set in the constructor.
 */
package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class OutputEvent implements Reportable {

    public final long task;
    public final long owner;
    public final String message;
    public final boolean stdErr;

    /**
     * task and owner are both long and sit next to each other, so swapping them still compiles.
     */
    public OutputEvent(long task, long owner, String message, boolean stdErr) {
        this.task = task;
        this.owner = owner;
        this.message = message;
        this.stdErr = stdErr;
    }

    @Override
    public String toString() {
        return "OutputEvent{" + "task=" + task + ", owner=" + owner + ", message=" + message + ", stdErr=" + stdErr + "}";
    }
}
