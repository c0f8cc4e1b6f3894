/*
 * Fixed set of reasons why caching was disabled for a task. Every constant carries until 1.16, and
 * all of them carry since 1.6 except OVERLAPPING_OUTPUTS.
 */
package com.torronix.scan.task;

import com.torronix.scan.model.gradle.GradlePluginEventData;

@GradlePluginEventData(since = "1.6", until = "1.16")
public enum CachingDisabledReason {
    @GradlePluginEventData(since = "1.6", until = "1.16") BUILD_CACHE_NOT_ENABLED,
    @GradlePluginEventData(since = "1.6", until = "1.16") OUTPUT_CACHING_NOT_ENABLED,
    @GradlePluginEventData(since = "1.6", until = "1.16") NO_OUTPUTS_DECLARED,
    @GradlePluginEventData(since = "1.6", until = "1.16") MULTIPLE_OUTPUTS_DECLARED,
    /**
     * The one constant whose since value is 1.7 rather than 1.6.
     */
    @GradlePluginEventData(since = "1.7", until = "1.16") OVERLAPPING_OUTPUTS,
    @GradlePluginEventData(since = "1.6", until = "1.16") UNSATISFIED_PREDICATE_CACHE_IF,
    @GradlePluginEventData(since = "1.6", until = "1.16") SATISFIED_PREDICATE_DO_NOT_CACHE_IF,
    /**
     * Catch-all constant for a reason that matches none of the others.
     */
    @GradlePluginEventData(since = "1.6", until = "1.16") UNKNOWN
}
