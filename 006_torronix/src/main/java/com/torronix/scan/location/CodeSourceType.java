/*
 * Fixed set of categories for where code came from, with UNKNOWN for any source that matches none
 * of the others.
 */
package com.torronix.scan.location;

import com.torronix.scan.model.gradle.GradlePluginEventData;

@GradlePluginEventData(since = "1.0")
public enum CodeSourceType {
    @GradlePluginEventData(since = "1.0") GRADLE_DISTRIBUTION,
    @GradlePluginEventData(since = "1.0") DEPENDENCY_CACHE,
    @GradlePluginEventData(since = "1.0") BUILD_SCRIPT,
    @GradlePluginEventData(since = "1.0") BUILD_SRC,
    /**
     * Fallback constant for a source that matches none of the other categories.
     */
    @GradlePluginEventData(since = "1.0") UNKNOWN
}
