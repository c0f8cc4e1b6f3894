package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.Exception_3_0;
import com.torronix.scan.eventmodel.exception.StackFrame_1_1;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;

import java.util.Map;

import static com.torronix.scan.eventmodel.Utils.asStableString;

/**
 * Same tables as 1_0, but the frames are StackFrame_1_1. Fields and validation are inherited.
 */
@GradleVersion(since = "2.0")
@PluginVersion(since = "1.16")
public class ExceptionData_1_1 extends ExceptionData_1_0 {

    @JsonCreator
    public ExceptionData_1_1(
        @HashId final Map<Long, ? extends Exception_3_0> exceptions,
        @HashId final Map<Long, ? extends StackTrace_1_0> stackTraces,
        @HashId final Map<Long, ? extends StackFrame_1_1> stackFrames) {
        // This compiles only because StackFrame_1_1 is a subtype of StackFrame_1_0, as the
        // parent's map type requires.
        super(exceptions, stackTraces, stackFrames);
    }

    @Override
    public String toString() {
        return "ExceptionData_1_1{" +
            "exceptions=" + asStableString(exceptions) +
            ", stackTraces=" + asStableString(stackTraces) +
            ", stackFrames=" + asStableString(stackFrames) +
            '}';
    }

}
