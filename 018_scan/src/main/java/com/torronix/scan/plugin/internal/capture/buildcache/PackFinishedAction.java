/*
 * Emits the pack-finished event for one build cache archive pack operation at its finish time. The
 * event carries the cache key id, the archive size, the entry count and the converted failure.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.eventmodel.BuildCachePackFinished_1_0;
import com.torronix.scan.plugin.internal.capture.failure.FailureConverter;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.caching.internal.operations.BuildCacheArchivePackBuildOperationType;

class PackFinishedAction implements EventAction {

    private Timestamp operation;

    /**
     * Holds the id that the listener removed from the cache key mapper when this operation
     * finished.
     */
    private Long originId;

    private BuildCacheArchivePackBuildOperationType.Result result;
    private Throwable failure;

    PackFinishedAction(Timestamp operation, Long originId, BuildCacheArchivePackBuildOperationType.Result result, Throwable failure) {
        this.operation = operation;
        this.originId = originId;
        this.result = result;
        this.failure = failure;
    }

    @Override
    public final void execute(EventHandler handler) {
        // A null result leaves both size and entry count null. The getter values are boxed to Long
        // only when a result exists, and the failure is converted either way.
        handler.send(operation, new BuildCachePackFinished_1_0(originId, result != null ? Long.valueOf(result.getArchiveSize()) : null, result != null ? Long.valueOf(result.getArchiveEntryCount()) : null, FailureConverter.convert(failure)));
    }
}
