/*
 * Groups three Long-keyed maps of exceptions, stack traces and stack frames. The exception and
 * trace classes carry Long values and Long lists where a trace, cause or frame would sit, which
 * matches these maps' key type. The maps are stored as given.
 */
package com.torronix.scan.eventmodel.sbt.exception;

import com.torronix.scan.model.Reportable;

import java.util.Map;

public final class SbtExceptionData_1_0 implements Reportable {

    public final Map<Long, SbtException_1_0> exceptions;
    public final Map<Long, SbtStackTrace_1_0> stackTraces;
    public final Map<Long, SbtStackFrame_1_0> stackFrames;

    public SbtExceptionData_1_0(Map<Long, SbtException_1_0> exceptions, Map<Long, SbtStackTrace_1_0> stackTraces, Map<Long, SbtStackFrame_1_0> stackFrames) {
        this.exceptions = exceptions;
        this.stackTraces = stackTraces;
        this.stackFrames = stackFrames;
    }
}
