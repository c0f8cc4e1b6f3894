package com.torronix.scan.eventmodel.task;

import com.torronix.scan.eventmodel.PluginVersion;

/**
 * The outcome of executing a task.
 */
@PluginVersion(since = "1.0")
public enum TaskOutcome_1 {

    /**
     * The task's outputs were already up to date.
     */
    @PluginVersion(since = "1.0")
    UP_TO_DATE,

    /**
     * Task execution was deliberately skipped.
     */
    @PluginVersion(since = "1.0")
    SKIPPED,

    /**
     * Task failed.
     */
    @PluginVersion(since = "1.0")
    FAILED,

    /**
     * The action of the task was executed.
     */
    @PluginVersion(since = "1.0")
    SUCCESS,

    /**
     * The task's outputs were loaded from the cache.
     */
    @PluginVersion(since = "1.1")
    FROM_CACHE,

    /**
     * The sources to the task were empty.
     */
    @PluginVersion(since = "1.5")
    NO_SOURCE,

    /**
     * The task was avoided, but the reason cannot be determined.
     */
    @PluginVersion(since = "1.1")
    AVOIDED_FOR_UNKNOWN_REASON
}
