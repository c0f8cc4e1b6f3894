/*
 * Keeps the recorder registry in step with task execution build operations. A recorder is
 * registered under the operation id when a task starts and dropped when it completes, so test
 * descriptors owned by that operation can find it in between.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.operations.OperationCallback;
import com.torronix.scan.plugin.internal.operations.OperationNode;
import com.torronix.scan.plugin.internal.operations.ScopedOperation;
import com.torronix.scan.plugin.internal.task.events.TaskKey;

import org.gradle.internal.execution.ExecuteTaskBuildOperationType.Details;

final class TaskBuildOperationListener extends OperationCallback {
  private IdMapper taskIds;
  private TestRecorderRegistry registry;

  TaskBuildOperationListener(IdMapper taskIds, TestRecorderRegistry registry) {
    this.taskIds = taskIds;
    this.registry = registry;
  }

  @Override
  public void onStarted(OperationNode operation, Object details) {
    Details exeDetails = ((Details) details);
    TaskKey key = TaskKey.of(exeDetails.getTaskPath(), exeDetails.getTaskId());
    // The task's id is read with get rather than getOrAssign, so it must already be in taskIds.
    // There is no task type filter, so every executed task gets a recorder.
    Long contribId = (Long) taskIds.get(key);
    registry.register(operation.getId(), contribId);
  }

  @Override
  public void onCompleted(ScopedOperation operation, Object details, Object result, Throwable failure) {
    registry.unregister(operation.getId());
  }
}
