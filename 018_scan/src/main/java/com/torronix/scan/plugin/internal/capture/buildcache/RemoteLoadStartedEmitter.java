/*
 * Event action that sends the remote-load-started event, linking a task id, a cache key id and the
 * raw cache key at the operation's start time.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.eventmodel.BuildCacheRemoteLoadStarted_1_0;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.caching.internal.operations.BuildCacheRemoteLoadBuildOperationType;

class RemoteLoadStartedEmitter implements EventAction {

    private EventTime session;
    private Long taskId;
    private Long cacheKeyId;
    private BuildCacheRemoteLoadBuildOperationType.Details details;

    RemoteLoadStartedEmitter(EventTime session, Long taskId, Long cacheKeyId, BuildCacheRemoteLoadBuildOperationType.Details details) {
        this.session = session;
        this.taskId = taskId;
        this.cacheKeyId = cacheKeyId;
        this.details = details;
    }

    @Override
    public void execute(EventHandler ee) {
        // The cache key is read from details when execute runs.
        ee.send(
                this.session,
                new BuildCacheRemoteLoadStarted_1_0(this.taskId, cacheKeyId, details.getCacheKey())
        );
    }
}
