package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.events.stacktrace.StackFrame;
import com.torronix.scan.model.events.stacktrace.StackTrace;

import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class StackTraceFragmentBundleEvent implements Reportable {

    public final Map<Long, StackTrace> stackTraceFragments;
    public final Map<Long, StackFrame> stackFrames;

    public StackTraceFragmentBundleEvent(Map<Long, StackTrace> stackTraceFragments, Map<Long, StackFrame> stackFrames) {
        this.stackTraceFragments = stackTraceFragments;
        this.stackFrames = stackFrames;
    }

    @Override
    public String toString() {
        return "StackTraceFragmentBundleEvent{" + "stackTraceFragments=" + stackTraceFragments + ", stackFrames=" + stackFrames + "}";
    }
}
