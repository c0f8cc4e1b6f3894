/*
 * Represents a deprecation-usage event at model version 1.1. It extends the 1.0 form and adds the
 * stackTraceFragments list of Long values. Jackson builds it through the annotated constructor,
 * which passes null to the parent for the argument after notice.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.deprecation.DeprecatedUsageOwnerRef_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

@GradleVersion("4.10")
@PluginVersion("2.2")
public class DeprecatedUsage_1_1 extends DeprecatedUsage_1_0 {

    public final List<Long> stackTraceFragments;

    @JsonCreator
    public DeprecatedUsage_1_1(long notice, List<Long> stackTraceFragments, String contextualAdvice, DeprecatedUsageOwnerRef_1_0 owner) {
        super(notice, null, contextualAdvice, owner);
        // The fragments list is required and is checked for null here. A missing list therefore
        // fails at construction rather than later in toString.
        this.stackTraceFragments = Preconditions.checkNotNull(stackTraceFragments);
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
