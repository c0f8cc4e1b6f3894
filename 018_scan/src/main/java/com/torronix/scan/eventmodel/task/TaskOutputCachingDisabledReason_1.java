package com.torronix.scan.eventmodel.task;

import com.torronix.scan.eventmodel.PluginVersion;

/**
 * Reasons output caching was disabled for a task. Reordering or renaming constants changes the
 * ordinal() and name() values that callers see.
 */
@PluginVersion
public enum TaskOutputCachingDisabledReason_1 {

    @PluginVersion BUILD_CACHE_NOT_ENABLED,

    @PluginVersion OUTPUT_CACHING_NOT_ENABLED,

    /**
     * The task output caching was not enabled because the task does not declare any output files.
     */
    @PluginVersion NO_OUTPUTS_DECLARED,

    /**
     * The task output caching was not enabled because the task declares multiple output files.
     */
    @PluginVersion MULTIPLE_OUTPUTS_DECLARED,

    @PluginVersion OVERLAPPING_OUTPUTS,

    @PluginVersion UNSATISFIED_PREDICATE_CACHE_IF,

    @PluginVersion SATISFIED_PREDICATE_DO_NOT_CACHE_IF,

    @PluginVersion UNKNOWN

}
