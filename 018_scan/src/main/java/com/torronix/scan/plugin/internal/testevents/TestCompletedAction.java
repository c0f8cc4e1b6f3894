/*
 * Deferred completion step for one test. When the event writer runs it, it takes the recorder that
 * TestStartedAction stored for the descriptor id and lets it send any buffered output and the
 * finish event.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.tasks.testing.TestResult;

final class TestCompletedAction implements EventAction {
  private TestEventListener listener;
  private TestDescriptorInternal descriptor;
  private TestResult result;
  private EventTime timestamp;

  TestCompletedAction(TestEventListener listener, TestDescriptorInternal descriptor, TestResult result, EventTime timestamp) {
    this.listener = listener;
    this.descriptor = descriptor;
    this.result = result;
    this.timestamp = timestamp;
  }

  @Override
  public void execute(EventHandler eventHandler) {
    // The entry is removed rather than read, which frees it; any later event for this id needs a
    // new start action.
    TestEventRecorder recorder = listener.recorders.remove(descriptor.getId());
    recorder.reportCompleted(descriptor, result, timestamp, eventHandler);
  }
}
