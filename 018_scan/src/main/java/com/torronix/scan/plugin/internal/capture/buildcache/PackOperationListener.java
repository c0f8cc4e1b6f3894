/*
 * Follows build cache archive pack operations from start to finish and queues a started and a
 * finished event for each. onStarted resolves the enclosing task's id and assigns a new cache key
 * id under a CacheKeyIdentity built from the key and the operation id. onFinished rebuilds the
 * same identity to remove that id, so both events carry the same cache key id. onStarted must run
 * before onFinished for an operation, because onFinished depends on the entry that onStarted
 * created.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.plugin.internal.task.events.TaskKey;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.operations.OperationCallback;
import com.torronix.scan.plugin.internal.operations.OperationNode;
import com.torronix.scan.plugin.internal.operations.ScopedOperation;

import org.gradle.caching.internal.operations.BuildCacheArchivePackBuildOperationType;
import org.gradle.internal.execution.ExecuteTaskBuildOperationType;

final class PackOperationListener extends OperationCallback {

    private IdMapper taskIds;
    private IdMapper cacheKeyIds;

    private EventWriter eventSink;

    PackOperationListener(IdMapper taskIds, IdMapper cacheKeyIds, EventWriter eventSink) {
        this.taskIds = taskIds;
        this.cacheKeyIds = cacheKeyIds;
        this.eventSink = eventSink;
    }

    @Override
    public final void onStarted(OperationNode operation, Object detailsObject) {
        BuildCacheArchivePackBuildOperationType.Details details = (BuildCacheArchivePackBuildOperationType.Details) detailsObject;
        Timestamp start = operation.getStartTime();
        // The pack must run inside a task execution operation, since taskDetails is used without a
        // check. The parent's path and id form the TaskKey looked up in the task id mapper.
        ExecuteTaskBuildOperationType.Details taskDetails = operation.findParentDetails(ExecuteTaskBuildOperationType.Details.class);
        Long taskId = (Long) taskIds.get(TaskKey.of(taskDetails.getTaskPath(), taskDetails.getTaskId()));
        // The operation id in the identity keeps concurrent packs of the same cache key apart in
        // the mapper.
        Long cacheKeyId = (Long) cacheKeyIds.assign(new CacheKeyIdentity(details.getCacheKey(), operation.getId()));
        eventSink.submit(new PackStartedAction(start, taskId, cacheKeyId, details));
    }

    @Override
    public final void onFinished(ScopedOperation operation, Object detailsObject, @Nullable Object resultObject, @Nullable Throwable failure) {
        BuildCacheArchivePackBuildOperationType.Details details = (BuildCacheArchivePackBuildOperationType.Details) detailsObject;
        BuildCacheArchivePackBuildOperationType.Result result = (BuildCacheArchivePackBuildOperationType.Result) resultObject;
        Timestamp finish = operation.getFinishTime();
        // remove returns the id and drops the mapping, so the entry does not outlive the
        // operation.
        Long cacheKeyId = (Long) cacheKeyIds.remove(new CacheKeyIdentity(details.getCacheKey(), operation.getId()));
        eventSink.submit(new PackFinishedAction(finish, cacheKeyId, result, failure));
    }
}
