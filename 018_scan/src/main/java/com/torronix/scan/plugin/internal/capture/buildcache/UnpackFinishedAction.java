/*
 * Emits the unpack-finished event for one archive unpack operation at its finish time. The event
 * carries the cache key id, the archive entry count and the converted failure.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.eventmodel.BuildCacheUnpackFinished_1_0;
import com.torronix.scan.plugin.internal.capture.failure.FailureConverter;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.caching.internal.operations.BuildCacheArchiveUnpackBuildOperationType;

class UnpackFinishedAction implements EventAction {

    private Timestamp operation;

    private Long originId;

    private BuildCacheArchiveUnpackBuildOperationType.Result result;
    private Throwable failure;

    UnpackFinishedAction(Timestamp operation, Long originId, BuildCacheArchiveUnpackBuildOperationType.Result result, Throwable failure) {
        this.operation = operation;
        this.originId = originId;
        this.result = result;
        this.failure = failure;
    }

    @Override
    public final void execute(EventHandler handler) {
        // Unlike the pack-finished event, no archive size is sent here, because it travels with
        // the unpack-started event. A null result leaves the entry count null.
        handler.send(operation, new BuildCacheUnpackFinished_1_0(originId, result == null ? null : Long.valueOf(result.getArchiveEntryCount()), FailureConverter.convert(failure)));
    }
}
