/*
 * Tracks each remote build cache load from start to finish. On start it finds the enclosing task
 * execution, reads that task's id, assigns a cache key id and queues a started event. On
 * completion it removes that id and queues a finished event. The assign and the remove must see
 * equal identities.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.plugin.internal.task.events.TaskKey;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.operations.OperationCallback;
import com.torronix.scan.plugin.internal.operations.OperationNode;
import com.torronix.scan.plugin.internal.operations.ScopedOperation;

import org.gradle.caching.internal.operations.BuildCacheRemoteLoadBuildOperationType;
import org.gradle.internal.execution.ExecuteTaskBuildOperationType;

final class RemoteLoadListener extends OperationCallback {

    private IdMapper<TaskKey, Long> taskKeyIdMapper;
    private IdMapper<CacheKeyIdentity, Long> cacheKeyIdMapper;
    private EventWriter publisher;

    RemoteLoadListener(IdMapper<TaskKey, Long> taskKeyIdMapper, IdMapper<CacheKeyIdentity, Long> cacheKeyIdMapper, EventWriter publisher) {
        this.taskKeyIdMapper = taskKeyIdMapper;
        this.cacheKeyIdMapper = cacheKeyIdMapper;
        this.publisher = publisher;
    }

    @Override
    public void onStarted(OperationNode node, Object operationDetails) {
        BuildCacheRemoteLoadBuildOperationType.Details details = (BuildCacheRemoteLoadBuildOperationType.Details) operationDetails;
        EventTime session = node.getStartTime();
        // parentDetails is used without a null check, so every remote load must run under a task
        // execution operation.
        ExecuteTaskBuildOperationType.Details parentDetails = node.findAncestorDetails(ExecuteTaskBuildOperationType.Details.class);
        // Calls get, not assign, so it only reads an id the task mapper already holds for this
        // key.
        Long taskId = this.taskKeyIdMapper.get(TaskKey.of(parentDetails.getTaskPath(), parentDetails.getTaskId()));
        // The identity holds the cache key and the operation id. Two loads of the same key in
        // different operations therefore stay distinct.
        Long cacheKeyId = this.cacheKeyIdMapper.assign(new CacheKeyIdentity(details.getCacheKey(), node.getOperationId()));

        // The details object is handed on and read when the emitter runs.
        this.publisher.submit(new RemoteLoadStartedEmitter(session, taskId, cacheKeyId, details));
    }

    @Override
    public void onCompleted(ScopedOperation node, Object operationDetails, @Nullable Object operationResult, @Nullable Throwable failure) {
        BuildCacheRemoteLoadBuildOperationType.Details details = (BuildCacheRemoteLoadBuildOperationType.Details) operationDetails;
        BuildCacheRemoteLoadBuildOperationType.Result result = (BuildCacheRemoteLoadBuildOperationType.Result) operationResult;
        EventTime session = node.getFinishTime();
        // Must use exactly the same two values as onStarted. Any difference builds a different
        // identity from the one assigned at start.
        Long cacheKeyId = this.cacheKeyIdMapper.remove(new CacheKeyIdentity(details.getCacheKey(), node.getOperationId()));

        // result and failure may each be null; the emitter turns a null result into null hit and
        // size values.
        this.publisher.submit(new RemoteLoadFinishedEmitter(session, cacheKeyId, result, failure));
    }

}
