package com.torronix.scan.model.build.execution;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ExecutionTiming implements Reportable {

    public final Integer during;
    public final Integer owner;
    public final long duration;

    public ExecutionTiming(Integer during, Integer owner, long duration) {
        this.during = during;
        this.owner = owner;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "ExecutionTiming{" + "during=" + during + ", owner=" + owner + ", duration=" + duration + "}";
    }
}
