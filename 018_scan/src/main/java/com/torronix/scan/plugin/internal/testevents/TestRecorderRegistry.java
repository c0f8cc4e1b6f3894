/*
 * Maps task operation ids to the recorder for that task's tests. The task listeners fill and empty
 * it, and the test listener reads it; a concurrent map lets these calls interleave without extra
 * locking.
 */
package com.torronix.scan.plugin.internal.testevents;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class TestRecorderRegistry {
  private final Map<Object, TestEventRecorder> recorders = new ConcurrentHashMap<Object, TestEventRecorder>();

  final void register(Object testOperationId, Long taskOperationId) {
    // A repeated id replaces the earlier recorder and its buffered state.
    recorders.put(testOperationId, new TestEventRecorder(taskOperationId));
  }

  public final TestEventRecorder recorderFor(Object testOperationId) {
    TestEventRecorder recorder = recorders.get(testOperationId);
    if (recorder == null) {
      throw new IllegalStateException("Unknown test task operation id: " + testOperationId);
    }
    return recorder;
  }

  final void unregister(Object testOperationId) {
    recorders.remove(testOperationId);
  }
}
