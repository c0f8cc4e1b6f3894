package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.StackFrame_1_1;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;

import java.util.Map;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;
import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;
import static com.torronix.scan.eventmodel.Utils.asStableString;

/**
 * Holds stack trace fragments in place of whole stack traces; stackFrames is kept from 1_0.
 */
@GradleVersion(since = "4.10")
@PluginVersion(since = "2.2")
public class DeprecatedUsageTraceData_1_1 extends DeprecatedUsageTraceData_1_0 {

    public final Map<Long, ? extends StackTrace_1_0> stackTraceFragments;

    @JsonCreator
    public DeprecatedUsageTraceData_1_1(
        @HashId final Map<Long, ? extends StackTrace_1_0> stackTraceFragments,
        @HashId final Map<Long, ? extends StackFrame_1_1> stackFrames) {
        // Passes null for stackTraces, so the inherited field is null on every 1_1 instance, as
        // its annotation states for plugin 2.2 and later.
        super(null, stackFrames);
        this.stackTraceFragments = checkNonNullValues(checkNotNull(stackTraceFragments));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals repeats the class check and compares stackTraces and stackFrames, so only
        // the fragments are compared here.
        if (!super.equals(o)) return false;

        final DeprecatedUsageTraceData_1_1 that = (DeprecatedUsageTraceData_1_1) o;

        return stackTraceFragments.equals(that.stackTraceFragments);
    }

    @Override
    public int hashCode() {
        // Builds on the parent hash, where stackTraces, always null here, adds 0.
        int result = super.hashCode();
        result = 31 * result + stackTraceFragments.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DeprecatedUsageTraceData_1_1{" +
            "stackTraceFragments=" + asStableString(stackTraceFragments) +
            ", stackTraces=" + asStableString(stackTraces) +
            ", stackFrames=" + asStableString(stackFrames) +
            '}';
    }

}
