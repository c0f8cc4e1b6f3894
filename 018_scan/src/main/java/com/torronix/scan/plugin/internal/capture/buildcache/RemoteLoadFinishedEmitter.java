/*
 * Event action that sends the remote-load-finished event for one cache key id, stamped with the
 * operation's finish time.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.eventmodel.BuildCacheRemoteLoadFinished_1_0;
import com.torronix.scan.plugin.internal.capture.failure.FailureConverter;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.caching.internal.operations.BuildCacheRemoteLoadBuildOperationType;

class RemoteLoadFinishedEmitter implements EventAction {

    private EventTime session;
    private Long cacheKeyId;
    private BuildCacheRemoteLoadBuildOperationType.Result result;
    private Throwable failure;

    RemoteLoadFinishedEmitter(EventTime session, Long cacheKeyId, BuildCacheRemoteLoadBuildOperationType.Result result, Throwable failure) {
        this.session = session;
        this.cacheKeyId = cacheKeyId;
        this.result = result;
        this.failure = failure;
    }

    @Override
    public void execute(EventHandler ee) {
        // With no result, both hit and size are null; a miss gives false and null size. A hit with
        // archive size 2048 gives true and 2048, and the failure is converted either way.
        ee.send(
                this.session,
                new BuildCacheRemoteLoadFinished_1_0(
                        cacheKeyId,
                        result != null ? Boolean.valueOf(result.isHit()) : null,
                        result != null && result.isHit() ? Long.valueOf(result.getArchiveSize()) : null,
                        FailureConverter.convert(failure))
        );
    }
}
