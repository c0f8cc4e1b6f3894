/*
 * Pairs a test output event with the time it was captured, so TestEventRecorder can hold output
 * back until a test's result is known and still send it with its original time. install chooses
 * how test events get tied to their task: Gradle 4.0 and later use task build operation listeners,
 * 2.5 up to 4.0 use a reflective task execution listener proxy, and earlier versions install
 * nothing.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.eventmodel.TestOutput_1_0;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;
import com.torronix.scan.plugin.internal.task.events.TaskKey;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import org.gradle.api.invocation.Gradle;

public final class BufferedOutput {
  final EventTime timing;
  final TestOutput_1_0 output;

  BufferedOutput(EventTime timing, TestOutput_1_0 output) {
    this.timing = timing;
    this.output = output;
  }

  // Picks the task tracking mechanism supported by the running Gradle version.
  public static void install(EventWriter operationContext,
                             Gradle gradle,
                             GradleVersion2 version,
                             IdMapper<TaskKey, Long> taskIds,
                             ListenerRegistry listenerRegistry) {
    if (version.isAtLeast(GradleVersions.GRADLE_4_0)) {
      TaskBuildOperationInstaller.install(operationContext, gradle, taskIds, listenerRegistry);
    } else if (version.isAtLeast(GradleVersions.GRADLE_2_5)) {
      TestListenerProxyInstaller.install(operationContext, gradle, taskIds);
    }
  }
}
