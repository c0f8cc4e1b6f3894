package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.deprecation.DeprecatedUsageOwnerRef_1_0;

import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;
import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

/**
 * Refers to its stack trace through a list of fragment ids.
 */
@GradleVersion(since = "4.10")
@PluginVersion(since = "2.2")
public class DeprecatedUsage_1_1 extends DeprecatedUsage_1_0 {

    public final List<Long> stackTraceFragments;

    @JsonCreator
    public DeprecatedUsage_1_1(
        @HashId final long notice,
        @HashId final List<Long> stackTraceFragments,
        @Nullable final String contextualAdvice,
        @Nullable final DeprecatedUsageOwnerRef_1_0 owner) {
        // Passes null as the parent's second argument; the trace is carried through
        // stackTraceFragments.
        super(notice, null, contextualAdvice, owner);
        // Both the list and each of its ids are checked.
        this.stackTraceFragments = checkNonNullValues(checkNotNull(stackTraceFragments));
    }

    @Override
    public String toString() {
        return "DeprecatedUsage_1_1{" +
            "stackTraceFragments=" + stackTraceFragments +
            ", notice=" + notice +
            ", stackTrace=" + stackTrace +
            ", contextualAdvice='" + contextualAdvice + '\'' +
            ", owner=" + owner +
            '}';
    }

}
