package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.Exception_3_0;
import com.torronix.scan.eventmodel.exception.StackFrame_1_0;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;

import java.util.Map;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;
import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;
import static com.torronix.scan.eventmodel.Utils.asStableString;

/**
 * Three id-keyed tables of exceptions, stack traces and stack frames, all required non-null.
 * Without an equals override, instances compare by identity.
 */
@GradleVersion(since = "2.0")
@PluginVersion(since = "1.14", until = "1.15")
public class ExceptionData_1_0 implements EventData {

    public final Map<Long, ? extends Exception_3_0> exceptions;
    public final Map<Long, ? extends StackTrace_1_0> stackTraces;
    public final Map<Long, ? extends StackFrame_1_0> stackFrames;

    @JsonCreator
    public ExceptionData_1_0(

        @HashId final Map<Long, ? extends Exception_3_0> exceptions,

        @HashId final Map<Long, ? extends StackTrace_1_0> stackTraces,

        @HashId final Map<Long, ? extends StackFrame_1_0> stackFrames) {

        // The assignment order differs from the parameter order. This only changes which null
        // argument is reported first.
        this.exceptions = checkNonNullValues(checkNotNull(exceptions));
        this.stackFrames = checkNonNullValues(checkNotNull(stackFrames));
        this.stackTraces = checkNonNullValues(checkNotNull(stackTraces));
    }

    @Override
    public String toString() {
        return "ExceptionData_1_0{" +
            "exceptions=" + asStableString(exceptions) +
            ", stackTraces=" + asStableString(stackTraces) +
            ", stackFrames=" + asStableString(stackFrames) +
            '}';
    }

}
