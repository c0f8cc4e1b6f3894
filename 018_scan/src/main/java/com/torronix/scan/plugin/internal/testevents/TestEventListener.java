/*
 * Receives Gradle's internal test events and turns each into a deferred action submitted to the
 * event writer. Start and completion are timed from the event's own times, and output from the
 * current clock. The start action stores the test's recorder in the shared recorders map, keyed by
 * descriptor id, where the output and completion actions look it up, so for each id the start
 * action has to run before the others. Root descriptors, those without a parent, are ignored in
 * all three callbacks.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.capture.time.EventTime;

import java.util.HashMap;
import java.util.Map;

import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.internal.tasks.testing.results.TestListenerInternal;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.gradle.api.tasks.testing.TestResult;

final class TestEventListener implements TestListenerInternal {
  private final EventWriter operationContext;
  private final TestRecorderRegistry registry;
  /**
   * Written and read only by the submitted actions, never by the listener methods themselves.
   */
  final Map<Object, TestEventRecorder> recorders = new HashMap<Object, TestEventRecorder>();

  TestEventListener(EventWriter operationContext, TestRecorderRegistry registry) {
    this.operationContext = operationContext;
    this.registry = registry;
  }

  public void started(TestDescriptorInternal testDescriptor, TestStartEvent startEvent) {
    if (testDescriptor.getParent() == null) {
      return;
    }

    EventTime timing = operationContext.getClock().at(startEvent.getStartTime());

    // Walk up to the nearest ancestor that knows its owning build operation.
    TestDescriptorInternal descriptor = testDescriptor;
    // Some ancestor is expected to carry an owner id. For example, a method descriptor without one
    // takes the id of its class descriptor.
    while (descriptor.getOwnerBuildOperationId() == null) {
      descriptor = descriptor.getParent();
    }

    Object operationId = descriptor.getOwnerBuildOperationId();
    TestEventRecorder recorder = registry.recorderFor(operationId);
    operationContext.submit(new TestStartedAction(this, testDescriptor, recorder, timing));
  }

  public void output(TestDescriptorInternal testDescriptor, TestOutputEvent outputEvent) {
    if (testDescriptor.getParent() == null) {
      return;
    }

    EventTime timing = operationContext.getClock().now();
    operationContext.submit(new TestOutputAction(this, testDescriptor, outputEvent, timing));
  }

  public void completed(TestDescriptorInternal testDescriptor, TestResult testResult, TestCompleteEvent completeEvent) {
    if (testDescriptor.getParent() == null) {
      return;
    }

    EventTime timing = operationContext.getClock().at(completeEvent.getEndTime());
    operationContext.submit(new TestCompletedAction(this, testDescriptor, testResult, timing));
  }
}
