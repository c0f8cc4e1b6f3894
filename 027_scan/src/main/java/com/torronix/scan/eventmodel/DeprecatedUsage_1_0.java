/*
 * Immutable event that Jackson builds through its one constructor; the notice and the stack trace
 * are referred to by hash-made ids rather than held directly.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.deprecation.DeprecatedUsageOwnerRef_1_0;

/**
 * One use of deprecated functionality: the notice it reports, by id, and the stack trace it was
 * used from, by id, when recorded.
 */
@GradleVersion(since = "4.10")
@PluginVersion(since = "1.16")
public class DeprecatedUsage_1_0 implements EventData {

    /**
     * This is a primitive, so a notice id is always present, while the stack trace id below is a
     * Long and may be null.
     */
    public final long notice;

    @Nullable
    public final Long stackTrace;

    @Nullable
    public final String contextualAdvice;

    @Nullable
    public final DeprecatedUsageOwnerRef_1_0 owner;

    @JsonCreator
    public DeprecatedUsage_1_0(@HashId final long notice, @Nullable @HashId final Long stackTrace, @Nullable final String contextualAdvice, @Nullable final DeprecatedUsageOwnerRef_1_0 owner) {
        this.notice = notice;
        this.stackTrace = stackTrace;
        this.contextualAdvice = contextualAdvice;
        this.owner = owner;
    }

    @Override
    public String toString() {
        // contextualAdvice is wrapped in single quotes, so a missing advice prints as 'null'.
        return "DeprecatedUsage_1_0{" +
            "notice=" + notice +
            ", stackTrace=" + stackTrace +
            ", contextualAdvice='" + contextualAdvice + '\'' +
            ", owner=" + owner +
            '}';
    }
}
