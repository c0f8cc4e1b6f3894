package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.failure.SimpleStackFrame;
import com.torronix.scan.model.event.failure.StackTrace;
import com.torronix.scan.model.event.failure.ThrowableInfo;

import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ThrowableGroup implements Reportable {

    public final Map<Long, ThrowableInfo> exceptions;
    public final Map<Long, StackTrace> stackTraces;
    public final Map<Long, SimpleStackFrame> stackFrames;

    public ThrowableGroup(Map<Long, ThrowableInfo> exceptions, Map<Long, StackTrace> stackTraces, Map<Long, SimpleStackFrame> stackFrames) {
        this.exceptions = exceptions;
        this.stackTraces = stackTraces;
        this.stackFrames = stackFrames;
    }

    @Override
    public String toString() {
        return "ThrowableGroup{" + "exceptions=" + exceptions + ", stackTraces=" + stackTraces + ", stackFrames=" + stackFrames + "}";
    }
}
