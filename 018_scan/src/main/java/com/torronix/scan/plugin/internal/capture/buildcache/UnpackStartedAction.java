/*
 * Emits the unpack-started event for one archive unpack operation at its start time. The event
 * carries the task id, the cache key id, the cache key and the archive size.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.eventmodel.BuildCacheUnpackStarted_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.caching.internal.operations.BuildCacheArchiveUnpackBuildOperationType;

class UnpackStartedAction implements EventAction {

    private Timestamp operation;

    private Long taskId;
    private Long cacheKeyId;

    private BuildCacheArchiveUnpackBuildOperationType.Details details;

    UnpackStartedAction(Timestamp operation, Long taskId, Long cacheKeyId, BuildCacheArchiveUnpackBuildOperationType.Details details) {
        this.operation = operation;
        this.taskId = taskId;
        this.cacheKeyId = cacheKeyId;
        this.details = details;
    }

    @Override
    public final void execute(EventHandler handler) {
        // The archive size is read from the details when execute runs and goes out with the
        // started event. The unpack-finished event carries only the entry count.
        handler.send(operation, new BuildCacheUnpackStarted_1_0(taskId, cacheKeyId, details.getCacheKey(), details.getArchiveSize()));
    }
}
