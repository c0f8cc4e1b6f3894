package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.failure.StackFrame;
import com.torronix.scan.model.event.failure.StackTrace;
import com.torronix.scan.model.event.failure.ThrowableInfo;

import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FailureGroup implements Reportable {

    public final Map<Long, ThrowableInfo> exceptions;
    public final Map<Long, StackTrace> stackTraces;
    public final Map<Long, StackFrame> stackFrames;

    public FailureGroup(Map<Long, ThrowableInfo> exceptions, Map<Long, StackTrace> stackTraces, Map<Long, StackFrame> stackFrames) {
        this.exceptions = exceptions;
        this.stackTraces = stackTraces;
        this.stackFrames = stackFrames;
    }

    @Override
    public String toString() {
        return "FailureGroup{" + "exceptions=" + exceptions + ", stackTraces=" + stackTraces + ", stackFrames=" + stackFrames + "}";
    }
}
