/*
 * Follows build cache archive unpack operations the same way the pack listener follows packs: each
 * start queues an UnpackStartedAction and each finish queues an UnpackFinishedAction. onStarted
 * looks up the enclosing task's id and assigns a cache key id under a CacheKeyIdentity made from
 * the key and the operation id. onFinished rebuilds that identity to remove the id and reuse it.
 * Calls must come in start-then-finish order for each operation, because onFinished relies on the
 * entry that onStarted stored.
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

import org.gradle.caching.internal.operations.BuildCacheArchiveUnpackBuildOperationType;
import org.gradle.internal.execution.ExecuteTaskBuildOperationType;

final class UnpackOperationListener extends OperationCallback {

    private IdMapper taskIds;
    private IdMapper cacheKeyIds;

    private EventWriter eventSink;

    UnpackOperationListener(IdMapper taskIds, IdMapper cacheKeyIds, EventWriter eventSink) {
        this.taskIds = taskIds;
        this.cacheKeyIds = cacheKeyIds;
        this.eventSink = eventSink;
    }

    @Override
    public final void onStarted(OperationNode operation, Object detailsObject) {
        BuildCacheArchiveUnpackBuildOperationType.Details details = (BuildCacheArchiveUnpackBuildOperationType.Details) detailsObject;
        Timestamp start = operation.getStartTime();
        // findParentDetails supplies the enclosing task execution's details, whose path and id
        // form the TaskKey. The task mapper is read with get rather than assign, so that key must
        // already be mapped.
        ExecuteTaskBuildOperationType.Details taskDetails = operation.findParentDetails(ExecuteTaskBuildOperationType.Details.class);
        Long taskId = (Long) taskIds.get(TaskKey.of(taskDetails.getTaskPath(), taskDetails.getTaskId()));
        // The new id is handed to the started event and stays in the mapper until onFinished
        // removes it.
        Long cacheKeyId = (Long) cacheKeyIds.assign(new CacheKeyIdentity(details.getCacheKey(), operation.getId()));
        eventSink.submit(new UnpackStartedAction(start, taskId, cacheKeyId, details));
    }

    @Override
    public final void onFinished(ScopedOperation operation, Object detailsObject, @Nullable Object resultObject, @Nullable Throwable failure) {
        BuildCacheArchiveUnpackBuildOperationType.Details details = (BuildCacheArchiveUnpackBuildOperationType.Details) detailsObject;
        BuildCacheArchiveUnpackBuildOperationType.Result result = (BuildCacheArchiveUnpackBuildOperationType.Result) resultObject;
        Timestamp finish = operation.getFinishTime();
        // Equality ignores the cache key, so only the operation id has to match the entry assigned
        // at start.
        Long cacheKeyId = (Long) cacheKeyIds.remove(new CacheKeyIdentity(details.getCacheKey(), operation.getId()));
        eventSink.submit(new UnpackFinishedAction(finish, cacheKeyId, result, failure));
    }
}
