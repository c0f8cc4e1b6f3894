package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.events.stacktrace.StackFrame;
import com.torronix.scan.model.events.stacktrace.StackTrace;

import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class StackTraceBundleEvent implements Reportable {

    public final Map<Long, StackTrace> stackTraces;
    public final Map<Long, StackFrame> stackFrames;

    public StackTraceBundleEvent(Map<Long, StackTrace> stackTraces, Map<Long, StackFrame> stackFrames) {
        this.stackTraces = stackTraces;
        this.stackFrames = stackFrames;
    }

    @Override
    public String toString() {
        return "StackTraceBundleEvent{" + "stackTraces=" + stackTraces + ", stackFrames=" + stackFrames + "}";
    }
}
