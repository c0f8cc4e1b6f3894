package com.torronix.scan.plugin.internal.capture.traces;

import com.torronix.scan.eventmodel.exception.StackFrame_1_1;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;

import java.util.Map;

/**
 * The stack trace fragments recorded so far, each as the ids of its frames, and the frames with
 * the file refs of their source files.
 */
public final class TraceSnapshot {

    public final Map<Long, StackFrame_1_1> fileRefs;
    public final Map<Long, StackTrace_1_0> fragments;

    TraceSnapshot(Map<Long, StackFrame_1_1> fileRefs, Map<Long, StackTrace_1_0> fragments) {
        this.fileRefs = fileRefs;
        this.fragments = fragments;
    }
}
