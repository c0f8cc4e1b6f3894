/*
 * Emits test events for one task. Each test descriptor gets an id from a digest-based id cache
 * when it starts, output is buffered per test id, and on completion the buffered output is sent
 * only for failures, followed by the finish event. The id given to the constructor is stamped on
 * every event as the owning task's id. Calls for one descriptor must come in the order start,
 * output, complete, since output and completion read ids assigned at start.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.eventmodel.TestFinished_1_0;
import com.torronix.scan.eventmodel.TestOutput_1_0;
import com.torronix.scan.eventmodel.TestStarted_1_0;
import com.torronix.scan.plugin.internal.capture.failure.FailureConverter;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventHandler;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.id.DigestIdMapper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.gradle.api.tasks.testing.TestResult;

final class TestEventRecorder {
  private final long operationId;
  /**
   * Holds output per test id until completion decides whether to send it.
   */
  private final Map<Long, List<BufferedOutput>> pendingOutputs = new IdentityHashMap<Long, List<BufferedOutput>>();
  private final IdMapper<TestDescriptorInternal, Long> idCache = DigestIdMapper.create(TestDescriptorSerializer.descriptorSerializer);

  TestEventRecorder(long operationId) {
    this.operationId = operationId;
  }

  public void reportStarted(TestDescriptorInternal descriptor, EventTime timing, EventHandler handler) {
    Long contribId = idCache.assign(descriptor);
    TestDescriptorInternal parent = descriptor.getParent();
    TestStarted_1_0 event = new TestStarted_1_0(
      operationId,
      contribId,
      parent.getParent() == null ? null : idCache.get(parent),
      descriptor.getName(),
      descriptor.getClassName(),
      descriptor.isComposite()
    );
    handler.send(timing, event);
  }

  public void reportOutput(TestDescriptorInternal descriptor, TestOutputEvent outputEvent, EventTime timing) {
    Long contribId = idCache.get(descriptor);
    TestOutput_1_0 output = new TestOutput_1_0(
      operationId,
      contribId,
      outputEvent.getMessage(),
      outputEvent.getDestination() == TestOutputEvent.Destination.StdErr
    );
    List<BufferedOutput> bufferedOutputs = pendingOutputs.get(contribId);
    if (bufferedOutputs == null) {
      bufferedOutputs = new ArrayList<BufferedOutput>();
      pendingOutputs.put(contribId, bufferedOutputs);
    }
    bufferedOutputs.add(new BufferedOutput(timing, output));
  }

  public void reportCompleted(TestDescriptorInternal descriptor, TestResult testResult, EventTime timing, EventHandler handler) {
    Long contribId = idCache.remove(descriptor);
    List<BufferedOutput> outputs = pendingOutputs.remove(contribId);
    // Buffered output is only sent for failed tests.
    if (outputs != null && testResult.getResultType() == TestResult.ResultType.FAILURE) {
      for (BufferedOutput bufferedOutput : outputs) {
        handler.send(bufferedOutput.timing, bufferedOutput.output);
      }
    }
    // A SUCCESS result sends false for both the failed and the skipped flag; FAILURE sets only the
    // first flag, and SKIPPED only the second.
    handler.send(timing, new TestFinished_1_0(
      operationId,
      contribId,
      testResult.getResultType() == TestResult.ResultType.FAILURE,
      testResult.getResultType() == TestResult.ResultType.SKIPPED,
      FailureConverter.convert(testResult.getException())
    ));
  }
}
