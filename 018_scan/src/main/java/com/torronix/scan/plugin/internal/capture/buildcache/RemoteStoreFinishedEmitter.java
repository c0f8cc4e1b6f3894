/*
 * Event action that sends the remote-store-finished event for one cache key id, stamped with the
 * operation's finish time.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.eventmodel.BuildCacheRemoteStoreFinished_1_0;
import com.torronix.scan.plugin.internal.capture.failure.FailureConverter;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.caching.internal.operations.BuildCacheRemoteStoreBuildOperationType;

class RemoteStoreFinishedEmitter implements EventAction {

    private EventTime session;
    private Long cacheKeyId;
    private BuildCacheRemoteStoreBuildOperationType.Result result;
    private Throwable failure;

    RemoteStoreFinishedEmitter(EventTime session, Long cacheKeyId, BuildCacheRemoteStoreBuildOperationType.Result result, Throwable failure) {
        this.session = session;
        this.cacheKeyId = cacheKeyId;
        this.result = result;
        this.failure = failure;
    }

    @Override
    public void execute(EventHandler ee) {
        // The stored flag is null when there is no result, otherwise the value of isStored. No
        // archive size is sent here; the started event carries it.
        ee.send(
                this.session,
                new BuildCacheRemoteStoreFinished_1_0(
                        cacheKeyId,
                        result != null ? Boolean.valueOf(result.isStored()) : null,
                        FailureConverter.convert(failure))
        );
    }
}
