/*
 * Tracks each remote build cache store from start to finish. On start it finds the enclosing task,
 * reads its id, assigns a cache key id and queues a started event. On completion it removes that
 * id and queues a finished event carrying the result and any failure.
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

import org.gradle.caching.internal.operations.BuildCacheRemoteStoreBuildOperationType;
import org.gradle.internal.execution.ExecuteTaskBuildOperationType;

final class RemoteStoreListener extends OperationCallback {

    private IdMapper<TaskKey, Long> taskKeyIdMapper;
    private IdMapper<CacheKeyIdentity, Long> cacheKeyIdMapper;
    private EventWriter publisher;

    RemoteStoreListener(IdMapper<TaskKey, Long> taskKeyIdMapper, IdMapper<CacheKeyIdentity, Long> cacheKeyIdMapper, EventWriter publisher) {
        this.taskKeyIdMapper = taskKeyIdMapper;
        this.cacheKeyIdMapper = cacheKeyIdMapper;
        this.publisher = publisher;
    }

    @Override
    public void onStarted(OperationNode node, Object operationDetails) {
        BuildCacheRemoteStoreBuildOperationType.Details details = (BuildCacheRemoteStoreBuildOperationType.Details) operationDetails;
        EventTime session = node.getStartTime();
        // parentDetails is used without a null check, so every remote store must run under a task
        // execution operation.
        ExecuteTaskBuildOperationType.Details parentDetails = node.findAncestorDetails(ExecuteTaskBuildOperationType.Details.class);
        // Calls get, not assign, so this only reads an existing task id.
        Long taskId = this.taskKeyIdMapper.get(TaskKey.of(parentDetails.getTaskPath(), parentDetails.getTaskId()));
        // Keyed by cache key and operation id, so separate stores of the same key get separate
        // ids.
        Long cacheKeyId = this.cacheKeyIdMapper.assign(new CacheKeyIdentity(details.getCacheKey(), node.getOperationId()));

        this.publisher.submit(new RemoteStoreStartedEmitter(session, taskId, cacheKeyId, details));
    }

    @Override
    public void onCompleted(ScopedOperation node, Object operationDetails, @Nullable Object operationResult, @Nullable Throwable failure) {
        BuildCacheRemoteStoreBuildOperationType.Details details = (BuildCacheRemoteStoreBuildOperationType.Details) operationDetails;
        BuildCacheRemoteStoreBuildOperationType.Result result = (BuildCacheRemoteStoreBuildOperationType.Result) operationResult;
        EventTime session = node.getFinishTime();
        // Builds the identity from the same cache key and operation id used in onStarted, so the
        // remove matches the entry assigned there.
        Long cacheKeyId = this.cacheKeyIdMapper.remove(new CacheKeyIdentity(details.getCacheKey(), node.getOperationId()));

        this.publisher.submit(new RemoteStoreFinishedEmitter(session, cacheKeyId, result, failure));
    }

}
