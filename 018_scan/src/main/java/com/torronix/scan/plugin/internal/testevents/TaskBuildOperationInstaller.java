/*
 * Wires test capture for Gradle 4.0 and later. One TestRecorderRegistry is shared between a test
 * listener that reads recorders and a task build operation listener that registers and removes
 * them. Both must be given the same instance, as done here, or test events would not find their
 * task's recorder.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;
import com.torronix.scan.plugin.internal.task.events.TaskKey;

import org.gradle.api.invocation.Gradle;
import org.gradle.internal.execution.ExecuteTaskBuildOperationType.Details;
import org.gradle.internal.execution.ExecuteTaskBuildOperationType.Result;

final class TaskBuildOperationInstaller {
  private TaskBuildOperationInstaller() {}

  public static void install(EventWriter operationContext, Gradle gradle, IdMapper<TaskKey, Long> taskIds, ListenerRegistry listenerRegistry) {
    TestRecorderRegistry registry = new TestRecorderRegistry();
    gradle.addListener(new TestEventListener(operationContext, registry));
    listenerRegistry.addListener(Details.class, Result.class, new TaskBuildOperationListener(taskIds, registry));
  }
}
