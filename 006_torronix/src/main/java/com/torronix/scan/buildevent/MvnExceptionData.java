/*
 * Event that holds three maps keyed by Long ids, one each for exception infos, stack traces and
 * stack frames. Each map is null-checked and then wrapped by Preconditions2.unmodifiableMap in the
 * @JsonCreator constructor, and toString formats all three through MapFormatter.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.MapFormatter;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.maven.stacktrace.ExceptionInfo;
import com.torronix.scan.model.event.stacktrace.StackFrame;
import com.torronix.scan.model.event.stacktrace.StackTrace;

import java.util.Map;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.0")
public class MvnExceptionData implements Reportable {
    /**
     * The wildcard value types let a map of any ExceptionInfo, StackTrace or StackFrame subtype be
     * passed in without a cast.
     */
    public final Map<Long, ? extends ExceptionInfo> exceptions;
    public final Map<Long, ? extends StackTrace> stackTraces;
    public final Map<Long, ? extends StackFrame> stackFrames;

    @JsonCreator
    public MvnExceptionData(@Inspected Map<Long, ? extends ExceptionInfo> exceptions, @Inspected Map<Long, ? extends StackTrace> stackTraces, @Inspected Map<Long, ? extends StackFrame> stackFrames) {
        this.exceptions = Preconditions2.unmodifiableMap(Preconditions2.checkNotNull(exceptions));
        // The assignments do not depend on one another, so stackFrames being set before
        // stackTraces, unlike the parameter order, leaves the same state.
        this.stackFrames = Preconditions2.unmodifiableMap(Preconditions2.checkNotNull(stackFrames));
        this.stackTraces = Preconditions2.unmodifiableMap(Preconditions2.checkNotNull(stackTraces));
    }

    @Override
    public String toString() {
        return "MvnExceptionData_1_0{" +
            "exceptions=" + MapFormatter.format(exceptions) +
            ", stackTraces=" + MapFormatter.format(stackTraces) +
            ", stackFrames=" + MapFormatter.format(stackFrames) +
            '}';
    }
}
