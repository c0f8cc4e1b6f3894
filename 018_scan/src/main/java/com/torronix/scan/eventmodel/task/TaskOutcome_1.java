package com.torronix.scan.eventmodel.task;

import com.torronix.scan.eventmodel.PluginVersion;

/**
 * The possible outcomes of a task.
 */
@PluginVersion
public enum TaskOutcome_1 {

    /**
     * Ordinals follow declaration order, so reordering constants changes ordinal() and compareTo
     * results.
     */
    @PluginVersion UP_TO_DATE,

    @PluginVersion SKIPPED,

    /**
     * The task has failed.
     */
    @PluginVersion FAILED,

    @PluginVersion SUCCESS,

    @PluginVersion FROM_CACHE,

    @PluginVersion NO_SOURCE,

    /**
     * The task execution is skipped with unknown reason.
     */
    @PluginVersion AVOIDED_FOR_UNKNOWN_REASON;

}
