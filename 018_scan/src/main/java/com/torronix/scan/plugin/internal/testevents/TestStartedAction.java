/*
 * Deferred start step for one test. It stores the recorder chosen by the listener under the
 * descriptor id, so later output and completion actions can find it, then lets the recorder assign
 * the test's id and send the start event.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;

final class TestStartedAction implements EventAction {
  private TestEventListener listener;
  private TestDescriptorInternal descriptor;
  private TestEventRecorder recorder;
  private EventTime timestamp;

  TestStartedAction(TestEventListener listener, TestDescriptorInternal descriptor, TestEventRecorder recorder, EventTime timestamp) {
    this.listener = listener;
    this.descriptor = descriptor;
    this.recorder = recorder;
    this.timestamp = timestamp;
  }

  @Override
  public void execute(EventHandler eventHandler) {
    listener.recorders.put(descriptor.getId(), recorder);
    recorder.reportStarted(descriptor, timestamp, eventHandler);
  }
}
