package com.torronix.scan.model.event.problem;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class StackTrace implements Reportable {

    public final List<Long> stackFrames;

    public StackTrace(List<Long> stackFrames) {
        this.stackFrames = stackFrames;
    }

    @Override
    public String toString() {
        return "StackTrace{" + "stackFrames=" + stackFrames + "}";
    }
}
