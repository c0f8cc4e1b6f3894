/*
 * Event action that sends the remote-store-started event with task id, cache key id, raw cache key
 * and archive size, stamped with the operation's start time.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.eventmodel.BuildCacheRemoteStoreStarted_1_0;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.caching.internal.operations.BuildCacheRemoteStoreBuildOperationType;

class RemoteStoreStartedEmitter implements EventAction {

    private EventTime session;
    private Long taskId;
    private Long cacheKeyId;
    private BuildCacheRemoteStoreBuildOperationType.Details details;

    RemoteStoreStartedEmitter(EventTime session, Long taskId, Long cacheKeyId, BuildCacheRemoteStoreBuildOperationType.Details details) {
        this.session = session;
        this.taskId = taskId;
        this.cacheKeyId = cacheKeyId;
        this.details = details;
    }

    @Override
    public void execute(EventHandler ee) {
        // The archive size comes from the store details and is read when execute runs.
        ee.send(
                this.session,
                new BuildCacheRemoteStoreStarted_1_0(this.taskId, cacheKeyId, details.getCacheKey(), details.getArchiveSize())
        );
    }
}
