/*
 * Wraps an executor listener and presents each executor run as a test of its own. Executor start
 * and finish become TestStarted and TestFinished events for the execution's test id. Tests the
 * executor reports without a parent get a resolved id and are nested under that id. Root-test
 * mappings live in a map from start to finish, and the current id is set by the start event, so
 * events must arrive one at a time and in order, executor start first.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.session.ExecutionContext;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutorStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorStatusEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MessageCodec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFinished;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutput;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestStarted;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
final class TestEventTranslator implements ExecutorListener {

    private final ExecutorListener delegate;
    /**
     * Keys are the ids the executor reported for root tests, values the ids resolved through the
     * execution; each entry is removed on that test's TestFinished.
     */
    private final Map<TestId, TestId> mappedTestIds = new HashMap<>();
    private TestId currentTestId;

    TestEventTranslator(ExecutorListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onEvent(ExecutionContext execution, ExecutorStartedEvent event) {
        delegate.onEvent(execution, event);
        this.currentTestId = execution.getTestId();
        TestInfo testInfo = execution.getTestInfo();
        // The synthetic start uses the executor start time and thread id 0, and must follow the
        // assignment above, because requireCurrentTestId throws on null.
        delegate.onEvent(execution, TestStarted.create(event.getInstant(), requireCurrentTestId(), testInfo, 0));
    }

    @Override
    public void onEvent(ExecutionContext execution, TestStarted event) {
        TestId testId = event.getTestId();
        TestInfo testInfo = event.getTestInfo();
        // A root test gets a resolved id and the current test as parent; a direct child of a
        // mapped root keeps its id but moves under the resolved id; deeper tests are forwarded
        // unchanged, since their parents' ids were never rewritten.
        if (testInfo.getParentId() == null) {
            TestId mappedTestId = execution.resolveTestId(testId);
            TestInfo newTestInfo = TestInfo.create(testInfo.getType(), testInfo.getTechnicalName(), testInfo.getDisplayName(), requireCurrentTestId());
            TestStarted newEvent = TestStarted.create(event.getInstant(), mappedTestId, newTestInfo, event.getThreadId());
            delegate.onEvent(execution, newEvent);
            mappedTestIds.put(testId, mappedTestId);
        } else if (mappedTestIds.containsKey(testInfo.getParentId())) {
            TestInfo newTestInfo = TestInfo.create(testInfo.getType(), testInfo.getTechnicalName(), testInfo.getDisplayName(), mappedTestIds.get(testInfo.getParentId()));
            TestStarted newEvent = TestStarted.create(event.getInstant(), testId, newTestInfo, event.getThreadId());
            delegate.onEvent(execution, newEvent);
        } else {
            delegate.onEvent(execution, event);
        }
    }

    @Override
    public void onEvent(ExecutionContext execution, TestOutput event) {
        TestId mappedTestId = mappedTestIds.get(event.getTestId());
        // Only output of mapped root tests is rewritten to the resolved id.
        TestOutput newEvent = mappedTestId == null ? event : TestOutput.create(event.getInstant(), mappedTestId, event.getDestination(), event.getMessage());
        delegate.onEvent(execution, newEvent);
    }

    @Override
    public void onEvent(ExecutionContext execution, TestFinished event) {
        // remove both looks up and drops the mapping, so later events for that id, and children
        // started after their root finished, pass through unmapped.
        TestId mappedTestId = mappedTestIds.remove(event.getTestId());
        TestFinished newEvent = mappedTestId == null ? event : TestFinished.create(event.getInstant(), mappedTestId, event.getTestResult());
        delegate.onEvent(execution, newEvent);
    }

    @Override
    public void onEvent(ExecutionContext execution, ExecutorFinishedEvent event) {
        // The synthetic finish for the execution's test goes out before the executor event itself.
        delegate.onEvent(execution, TestFinished.create(event.getInstant(), requireCurrentTestId(), toTestResult(event.getResult())));
        delegate.onEvent(execution, event);
    }

    @Override
    public void onEvent(ExecutorStatusEvent event) {
        delegate.onEvent(event);
    }

    private static TestResult toTestResult(ExecutorFinishedEvent.Outcome result) {
        // PASSED and NOT_PASSED both give SUCCESSFUL, and INCOMPLETE and CANCELLED give SKIPPED.
        // Any other outcome is a failure and must carry a Throwable, else requireNonNull throws.
        switch (result.getOutcome()) {
            case PASSED:
            case NOT_PASSED:
                return TestResult.create(TestResult.Status.SUCCESSFUL);
            case INCOMPLETE:
            case CANCELLED:
                return TestResult.create(TestResult.Status.SKIPPED);
            default:
                return TestResult.create(TestResult.Status.FAILED, TestFailure.create(toMessageCodec(Objects.requireNonNull(result.getFailure()))));
        }
    }

    private static MessageCodec toMessageCodec(Throwable throwable) {
        // A TestExecutionFailure already holds an encoded message and passes it on; any other
        // throwable is encoded here.
        if (throwable instanceof TestExecutionFailure) {
            return ((TestExecutionFailure) throwable).getMessageCodec();
        } else {
            return MessageCodec.from(throwable);
        }
    }

    private TestId requireCurrentTestId() {
        return Objects.requireNonNull(currentTestId);
    }

}
