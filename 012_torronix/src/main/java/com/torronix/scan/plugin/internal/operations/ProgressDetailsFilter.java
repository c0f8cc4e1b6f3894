/*
 * Decides whether a progress detail object is logging output, choosing between two sets of logging
 * detail types by Gradle version. forVersion returns the check for the types in
 * org.gradle.internal.operations.logging when the version is at least PROGRESS_DETAILS_SUPPORT,
 * and the check for the same-named types in org.gradle.internal.logging.events.operations
 * otherwise.
 */
package com.torronix.scan.plugin.internal.operations;

import com.torronix.enterprise.version.buildagent.GradleVersion;
import com.torronix.enterprise.version.constants.VersionConstants;

import java.io.Serializable;

import org.gradle.internal.operations.logging.LogEventBuildOperationProgressDetails;
import org.gradle.internal.operations.logging.ProgressStartBuildOperationProgressDetails;
import org.gradle.internal.operations.logging.StyledTextBuildOperationProgressDetails;

interface ProgressDetailsFilter {

    static ProgressDetailsFilter forVersion(GradleVersion gradleVersion) {
        // The intersection casts make the returned method references serializable as well as
        // implementations of this interface.
        return gradleVersion.isAtLeast(VersionConstants.PROGRESS_DETAILS_SUPPORT)
            ? (ProgressDetailsFilter & Serializable) ProgressDetailsFilter::isLoggingDetails
            : (ProgressDetailsFilter & Serializable) ProgressDetailsFilter::isLegacyLoggingDetails;
    }

    /**
     * Returns true when details is a log event, progress start or styled text detail of the types
     * chosen for the version.
     */
    boolean isLoggingProgressDetails(Object details);

    static boolean isLoggingDetails(Object details) {
        return details instanceof LogEventBuildOperationProgressDetails
            || details instanceof ProgressStartBuildOperationProgressDetails
            || details instanceof StyledTextBuildOperationProgressDetails;
    }

    static boolean isLegacyLoggingDetails(Object details) {
        return details instanceof org.gradle.internal.logging.events.operations.LogEventBuildOperationProgressDetails
            || details instanceof org.gradle.internal.logging.events.operations.ProgressStartBuildOperationProgressDetails
            || details instanceof org.gradle.internal.logging.events.operations.StyledTextBuildOperationProgressDetails;
    }
}
