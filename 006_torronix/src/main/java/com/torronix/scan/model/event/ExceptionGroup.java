/*
 * Bundles three maps keyed by Long into one immutable holder: exceptions, stack traces and stack
 * frames. The constructor keeps the caller's own map objects, so the group and the caller share
 * them.
 */
package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.exception.Exception;
import com.torronix.scan.model.event.stacktrace.StackFrame;
import com.torronix.scan.model.event.stacktrace.StackTrace;

import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ExceptionGroup implements Reportable {

    /**
     * Exception here is the model class imported above, not java.lang.Exception, which that import
     * shadows throughout this file.
     */
    public final Map<Long, Exception> exceptions;
    public final Map<Long, StackTrace> stackTraces;
    public final Map<Long, StackFrame> stackFrames;

    public ExceptionGroup(Map<Long, Exception> exceptions, Map<Long, StackTrace> stackTraces, Map<Long, StackFrame> stackFrames) {
        this.exceptions = exceptions;
        this.stackTraces = stackTraces;
        this.stackFrames = stackFrames;
    }

    @Override
    public String toString() {
        return "ExceptionGroup{" + "exceptions=" + exceptions + ", stackTraces=" + stackTraces + ", stackFrames=" + stackFrames + "}";
    }
}
