/*
 * Emits the pack-started event for one archive pack operation at its start time. The event is
 * built from the task id, the cache key id and the raw cache key taken from the operation details.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.eventmodel.BuildCachePackStarted_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.caching.internal.operations.BuildCacheArchivePackBuildOperationType;

class PackStartedAction implements EventAction {

    private Timestamp operation;

    private Long taskId;
    private Long cacheKeyId;

    private BuildCacheArchivePackBuildOperationType.Details details;

    PackStartedAction(Timestamp operation, Long taskId, Long cacheKeyId, BuildCacheArchivePackBuildOperationType.Details details) {
        this.operation = operation;
        this.taskId = taskId;
        this.cacheKeyId = cacheKeyId;
        this.details = details;
    }

    @Override
    public final void execute(EventHandler handler) {
        // The cache key string is read from details only when the event is sent, not when the
        // listener creates the action.
        handler.send(operation, new BuildCachePackStarted_1_0(taskId, cacheKeyId, details.getCacheKey()));
    }
}
