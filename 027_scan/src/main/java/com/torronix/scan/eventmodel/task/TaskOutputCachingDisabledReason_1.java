package com.torronix.scan.eventmodel.task;

import com.torronix.scan.eventmodel.PluginVersion;

/**
 * The reason why a task was not cached.
 */
@PluginVersion(since = "1.6", until = "1.16")
public enum TaskOutputCachingDisabledReason_1 {

    /**
     * Since 1.6
     */
    @PluginVersion(since = "1.6", until = "1.16")
    BUILD_CACHE_NOT_ENABLED,

    /**
     * Since 1.6
     */
    @PluginVersion(since = "1.6", until = "1.16")
    OUTPUT_CACHING_NOT_ENABLED,

    /**
     * Since 1.6
     */
    @PluginVersion(since = "1.6", until = "1.16")
    NO_OUTPUTS_DECLARED,

    /**
     * Since 1.6
     */
    @PluginVersion(since = "1.6", until = "1.16")
    MULTIPLE_OUTPUTS_DECLARED,

    /**
     * Since 1.7
     */
    @PluginVersion(since = "1.7", until = "1.16")
    OVERLAPPING_OUTPUTS,

    /**
     * Since 1.6
     */
    @PluginVersion(since = "1.6", until = "1.16")
    UNSATISFIED_PREDICATE_CACHE_IF,

    /**
     * Since 1.6
     */
    @PluginVersion(since = "1.6", until = "1.16")
    SATISFIED_PREDICATE_DO_NOT_CACHE_IF,

    /**
     * Since 1.6
     */
    @PluginVersion(since = "1.6", until = "1.16")
    UNKNOWN
}
