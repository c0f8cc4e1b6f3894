/*
 * Deferred output step for one test. It looks up the recorder that the start action stored for the
 * descriptor id and hands it the output to buffer, so it sends nothing through the event handler
 * itself.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.tasks.testing.TestOutputEvent;

final class TestOutputAction implements EventAction {
  private TestEventListener listener;
  private TestDescriptorInternal descriptor;
  private TestOutputEvent outputEvent;
  private EventTime timestamp;

  TestOutputAction(TestEventListener listener, TestDescriptorInternal descriptor, TestOutputEvent outputEvent, EventTime timestamp) {
    this.listener = listener;
    this.descriptor = descriptor;
    this.outputEvent = outputEvent;
    this.timestamp = timestamp;
  }

  @Override
  public void execute(EventHandler eventHandler) {
    // The entry is read, not removed, because several output events may arrive for one test before
    // it completes.
    TestEventRecorder recorder = listener.recorders.get(descriptor.getId());
    recorder.reportOutput(descriptor, outputEvent, timestamp);
  }
}
