package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.StackFrame_1_1;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;

import java.util.Map;
import java.util.Objects;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;
import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;
import static com.torronix.scan.eventmodel.Utils.asStableString;

/**
 * Id-keyed tables of stack traces and stack frames. stackTraces may be null; stackFrames may not.
 */
@GradleVersion(since = "4.10")
@PluginVersion(since = "1.16", until = "2.1")
public class DeprecatedUsageTraceData_1_0 implements EventData {

    @Nullable("when build scan plugin >= 2.2")
    public final Map<Long, ? extends StackTrace_1_0> stackTraces;
    public final Map<Long, ? extends StackFrame_1_1> stackFrames;

    @JsonCreator
    public DeprecatedUsageTraceData_1_0(
        @HashId @Nullable final Map<Long, ? extends StackTrace_1_0> stackTraces,
        @HashId final Map<Long, ? extends StackFrame_1_1> stackFrames) {
        // stackTraces skips checkNotNull because null is allowed here, but its values still go
        // through checkNonNullValues.
        this.stackTraces = checkNonNullValues(stackTraces);
        this.stackFrames = checkNonNullValues(checkNotNull(stackFrames));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final DeprecatedUsageTraceData_1_0 that = (DeprecatedUsageTraceData_1_0) o;

        // Objects.equals covers the nullable stackTraces; stackFrames can call equals directly
        // because the constructor required it.
        return Objects.equals(stackTraces, that.stackTraces) && stackFrames.equals(that.stackFrames);
    }

    @Override
    public int hashCode() {
        // A null stackTraces contributes 0, matching the null handling in equals.
        int result = stackTraces != null ? stackTraces.hashCode() : 0;
        result = 31 * result + stackFrames.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DeprecatedUsageTraceData_1_0{" +
            "stackTraces=" + asStableString(stackTraces) +
            ", stackFrames=" + asStableString(stackFrames) +
            '}';
    }
}
