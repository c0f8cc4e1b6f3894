/*
 * Drives PartitionedExecution with ScriptedExecutor fakes that stand in for agents.
 * RecordingListener writes partition starts, test outcomes and session closes into the shared
 * events list. Each test builds an execution for three test classes with a chosen RetryConfig,
 * registers executors through onExecutorStarted and then calls run with a PartitionedTestExecutor.
 * The tests cover spreading the work over two executors, rerunning a failed test in a retry
 * partition, a session that fails to open, and two partitions failing, where the first failure
 * becomes the cause.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.cancellation.CancellationToken;
import com.torronix.enterprise.testacceleration.client.agent.AgentDescriptor;
import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testacceleration.client.agent.SessionInfo;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testacceleration.client.executor.event.TestPartitionEvent;
import com.torronix.enterprise.testacceleration.client.model.TestExecution;
import com.torronix.enterprise.testacceleration.client.output.CoverageOutputHandler;
import com.torronix.enterprise.testdistribution.launcher.SessionListener;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FileRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutcome;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestStarted;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.time.Clock;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

@Timeout(30)
class PartitionedExecutionTest {

    /**
     * The three test classes are held in a Set, so their order is not fixed.
     */
    private static final Set<TestIdentifier> TESTS = Stream.of("a.ATest", "a.BTest", "a.CTest").map(TestIdentifier::of).collect(Collectors.toSet());

    /**
     * The inner RecordingListener writes to this list, possibly from other threads, and the test
     * thread reads it, hence CopyOnWriteArrayList.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    void partitionsRunInSessionsOfTheReadyExecutorsAndEachSessionClosesComplete() throws InterruptedException {
        // The first argument here is 0, and the retry test passes 1 in that position.
        PartitionedExecution execution = execution(RetryConfig.of(0, 0, false));
        execution.onExecutorStarted(new ScriptedExecutor("one", Collections.emptyMap()));
        execution.onExecutorStarted(new ScriptedExecutor("two", Collections.emptyMap()));

        execution.run(new PartitionedTestExecutor(null, new RecordingListener(), Clock.systemUTC()));

        // Each partition start is recorded as "partition <id>", and three are expected, one per
        // class.
        assertEquals(3, events.stream().filter(e -> e.startsWith("partition ")).count(), events.toString());
        assertEquals(Set.of("a.ATest PASSED", "a.BTest PASSED", "a.CTest PASSED"), finished());
        List<String> closed = events.stream().filter(e -> e.startsWith("closed ")).collect(Collectors.toList());
        // Each close event ends with its session's partition count. The counts must sum to 3
        // however the partitions were split between the two executors, for example "closed
        // COMPLETE 2" and "closed COMPLETE 1".
        assertEquals(3, closed.stream().mapToInt(e -> Integer.parseInt(e.substring(e.lastIndexOf(' ') + 1))).sum(), closed.toString());
        // Every session must close with outcome COMPLETE.
        assertEquals(closed.size(), closed.stream().filter(e -> e.startsWith("closed COMPLETE ")).count(), closed.toString());
    }

    @Test
    void aFailedRetryableTestRunsAgainInARetryPartition() throws InterruptedException {
        PartitionedExecution execution = execution(RetryConfig.of(1, 0, false));
        // a.BTest fails once. The map must be mutable because ScriptedExecutor decrements it when
        // the failure is used up.
        Map<String, Integer> failuresLeft = new ConcurrentHashMap<>(Map.of("a.BTest", 1));
        execution.onExecutorStarted(new ScriptedExecutor("one", failuresLeft));

        execution.run(new PartitionedTestExecutor(null, new RecordingListener(), Clock.systemUTC()));

        // a.BTest first fails in its original partition and then passes when it runs again.
        assertEquals(List.of("a.BTest FAILED", "a.BTest PASSED"), events.stream().filter(e -> e.startsWith("a.BTest")).collect(Collectors.toList()));
        // Four partitions start: the three originals plus one retry partition.
        assertEquals(4, events.stream().filter(e -> e.startsWith("partition ")).count(), events.toString());
    }

    @Test
    void aSessionThatFailsToOpenFailsTheExecution() {
        PartitionedExecution execution = execution(RetryConfig.of(0, 0, false));
        IllegalStateException failure = new IllegalStateException("agent went away");
        execution.onExecutorStarted(new ScriptedExecutor("one", Collections.emptyMap()) {
            @Override
            public CompletableFuture<Boolean> openSession(SessionId sessionId, SessionListener listener) {
                return CompletableFuture.failedFuture(failure);
            }
        });

        TestAccelerationException thrown = assertThrows(TestAccelerationException.class,
            () -> execution.run(new PartitionedTestExecutor(null, new RecordingListener(), Clock.systemUTC())));
        // The execution's cause is the very exception instance from openSession, not a wrapper
        // around it.
        assertSame(failure, thrown.getCause());
    }

    @Test
    void theFirstFailureOfTheRunningPartitionsFailsTheExecutionWithTheOtherAttached() {
        PartitionedExecution execution = execution(RetryConfig.of(0, 0, false));
        IllegalStateException first = new IllegalStateException("agent one went away");
        IllegalStateException second = new IllegalStateException("agent two went away");
        // Both executors' overrides share this list, so the second execute call can see the first
        // one's future.
        List<CompletableFuture<TestExecutor.ExecutionOutcome>> running = new CopyOnWriteArrayList<>();
        for (String agent : List.of("one", "two")) {
            execution.onExecutorStarted(new ScriptedExecutor(agent, Collections.emptyMap()) {
                @Override
                public CompletableFuture<ExecutionOutcome> execute(SessionId sessionId, TestPartition partition, ExecutorListener listener) {
                    running.add(new CompletableFuture<>());
                    // Both futures stay pending until two partitions have been handed out. They
                    // then fail in a fixed order, so first is always the earlier failure.
                    if (running.size() == 2) {
                        running.get(0).completeExceptionally(first);
                        running.get(1).completeExceptionally(second);
                    }
                    return running.get(running.size() - 1);
                }
            });
        }

        TestAccelerationException thrown = assertThrows(TestAccelerationException.class,
            () -> execution.run(new PartitionedTestExecutor(null, new RecordingListener(), Clock.systemUTC())));
        assertSame(first, thrown.getCause());
        // The second failure is attached to the thrown exception as its only suppressed exception.
        assertEquals(List.of(second), List.of(thrown.getSuppressed()));
    }

    private PartitionedExecution execution(RetryConfig retryConfig) {
        TestRequest request = new TestRequest(TestPlan.create(TESTS), new Partitioning(true, 0, null, null), Duration.ofMinutes(1), Collections.emptyMap(),
            retryConfig, new ExecutionOptions(Duration.ofSeconds(10), null, null), null);
        // The execution uses a fresh cancellation token and a subscription that always keeps
        // waiting for executors.
        return PartitionedExecution.create(request, TESTS, 1, null, new RecordingListener(), new WaitingSubscription(), new CancellationToken(), Clock.systemUTC());
    }

    private Set<String> finished() {
        // This collects the outcome events into a set, so identical outcomes from separate runs
        // collapse into one entry.
        return events.stream().filter(e -> e.endsWith("PASSED") || e.endsWith("FAILED")).collect(Collectors.toSet());
    }

    /**
     * Never falls back to local execution and always keeps waiting, so the execution relies only
     * on the registered fakes.
     */
    private static final class WaitingSubscription implements ExecutorSubscription {
        @Override
        public boolean fallbackToLocal() {
            return false;
        }

        @Override
        public boolean canKeepWaiting() {
            return true;
        }
    }

    /**
     * Runs a partition's tests at once: each passes unless it has failures left.
     */
    private static class ScriptedExecutor implements TestExecutor {
        private final AgentDescriptor agent;
        private final Map<String, Integer> failuresLeft;

        ScriptedExecutor(String name, Map<String, Integer> failuresLeft) {
            this.agent = AgentDescriptor.of(AgentDescriptor.Kind.REMOTE, name);
            this.failuresLeft = failuresLeft;
        }

        @Override
        public AgentDescriptor agentDescriptor() {
            return agent;
        }

        @Override
        public CompletableFuture<Boolean> openSession(SessionId sessionId, SessionListener listener) {
            return CompletableFuture.completedFuture(true);
        }

        @Override
        public CompletableFuture<ExecutionOutcome> execute(SessionId sessionId, TestPartition partition, ExecutorListener listener) {
            // The TestExecution ties the session, partition, agent and listener together, and its
            // request handler receives the partition events.
            TestExecution execution = TestExecution.create(sessionId, partition, agent, listener);
            // The event's name "partition <id>" is what RecordingListener records. Retry
            // partitions are counted as well.
            execution.requestHandler().onEvent(PartitionStartEvent.create(partition.getId(), "partition " + partition.getId(), java.time.Instant.now(),
                partition.getTestPlan().getTestPlan().getTestIds(), partition.getRetryCount(), partition.getOriginalId()));
            Set<TestIdentifier> failed = new java.util.HashSet<>();
            for (TestIdentifier test : partition.getTestPlan().getTestPlan().getTestIds()) {
                TestId id = TestId.of(test.getValue());
                // Before its outcome, each test is announced through a file request that carries a
                // TestStarted of type CONTAINER.
                listener.onFileRequest(execution, FileRequestMessage.create(execution.getTestId(),
                    TestStarted.create(java.time.Instant.now(), id, TestInfo.create(TestInfo.Type.CONTAINER, test.getValue(), test.getValue(), null), 1)));
                // A test fails while it still has failures left, and merge counts that down. With
                // a.BTest at 1, the first run fails and sets the count to 0, so the retry passes.
                boolean fails = failuresLeft.getOrDefault(test.getValue(), 0) > 0;
                if (fails) {
                    failed.add(test);
                    failuresLeft.merge(test.getValue(), -1, Integer::sum);
                }
                listener.onTestRequest(execution, TestRequestMessage.create(execution.getTestId(), id, TestOutcome.create(fails ? TestOutcome.Outcome.FAILED : TestOutcome.Outcome.PASSED)));
            }
            // The result counts as successful only when no test failed, and the failed tests are
            // reported with it.
            execution.requestHandler().onEvent(TestExecutionResult.completed(java.time.Instant.now(), failed.isEmpty(), 0, failed, Collections.emptySet()));
            // The outcome is COMPLETE even when tests failed, so failures show up only in the test
            // results.
            return CompletableFuture.completedFuture(ExecutionOutcome.COMPLETE);
        }

        @Override
        public CompletableFuture<Boolean> closeSession(CoverageOutputHandler outputHandler) {
            return CompletableFuture.completedFuture(true);
        }

        @Override
        public boolean isStopped() {
            return false;
        }

        @Override
        public void stop() {
        }

        @Override
        public ShutdownHook cancel() {
            return () -> {
            };
        }

        @Override
        public boolean isAborted() {
            return false;
        }
    }

    /**
     * Records only partition starts, test outcomes and session closes. Every other callback is
     * ignored.
     */
    private final class RecordingListener implements ExecutionEventListener {
        @Override
        public void publishOpening(SessionEvents event) {
        }

        @Override
        public void publishOpened(SessionEvents event) {
        }

        @Override
        public void publishSession(JvmOutputMessage output, SessionInfo session) {
        }

        @Override
        public void publishClosing(SessionEvents event) {
        }

        @Override
        public void publishClosed(SessionClosedEvent event) {
            events.add("closed " + event.getOutcome() + " " + event.getPartitionCount());
        }

        @Override
        public void publish(TestPartitionEvent event) {
        }

        @Override
        public void onPartitionStart(TestExecution execution, PartitionStartEvent event) {
            events.add(event.getName());
        }

        @Override
        public void onFileRequest(TestExecution execution, FileRequestMessage event) {
        }

        @Override
        public void onWorkerRequest(TestExecution execution, WorkerRequestMessage event) {
        }

        @Override
        public void onTestRequest(TestExecution execution, TestRequestMessage event) {
            events.add(event.getTestId() + " " + event.getOutcome());
        }

        @Override
        public void onTestResult(TestExecution execution, TestExecutionResult event) {
        }

        @Override
        public void onExecutionEvent(ExecutionEvent event) {
        }
    }

}
