/*
 * Fixed set of possible task outcomes, each constant marked with the version from which it is
 * available.
 */
package com.torronix.scan.task;

import com.torronix.scan.model.gradle.GradlePluginEventData;

@GradlePluginEventData(since = "1.0")
public enum TaskOutcome {
    @GradlePluginEventData(since = "1.0") UP_TO_DATE,
    @GradlePluginEventData(since = "1.0") SKIPPED,
    @GradlePluginEventData(since = "1.0") FAILED,
    @GradlePluginEventData(since = "1.0") SUCCESS,
    /**
     * FROM_CACHE and AVOIDED_FOR_UNKNOWN_REASON are available from 1.1 and NO_SOURCE from 1.5,
     * while the other outcomes are available from 1.0.
     */
    @GradlePluginEventData(since = "1.1") FROM_CACHE,
    @GradlePluginEventData(since = "1.5") NO_SOURCE,
    @GradlePluginEventData(since = "1.1") AVOIDED_FOR_UNKNOWN_REASON
}
