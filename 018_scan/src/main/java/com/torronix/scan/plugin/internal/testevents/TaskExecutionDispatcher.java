/*
 * Turns reflective before and after task execution callbacks into registry updates, for Test tasks
 * only. The recorder is registered under the task operation's id, which TestEventListener later
 * matches against a descriptor's owner build operation id.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.task.events.TaskKey;

import org.gradle.api.Task;
import org.gradle.api.tasks.testing.Test;

final class TaskExecutionDispatcher {
  private final TestRecorderRegistry registry;
  private final IdMapper<TaskKey, Long> taskIds;

  TaskExecutionDispatcher(IdMapper<TaskKey, Long> taskIds, TestRecorderRegistry registry) {
    this.taskIds = taskIds;
    this.registry = registry;
  }

  final void beforeExecute(ReflectiveTaskOperation taskOperation) {
    Task task = taskOperation.getter.invoke(taskOperation.operation);
    if (task instanceof Test) {
      // getOrAssign gives the task an id the first time it is seen, so this path needs no earlier
      // assignment.
      Long contribId = taskIds.getOrAssign(TaskKey.fromTask(task));
      registry.register(taskOperation.idGetter.invoke(taskOperation.operation), contribId);
    }
  }

  final void afterExecute(ReflectiveTaskOperation taskOperation) {
    Task task = taskOperation.getter.invoke(taskOperation.operation);
    if (task instanceof Test) {
      registry.unregister(taskOperation.idGetter.invoke(taskOperation.operation));
    }
  }
}
