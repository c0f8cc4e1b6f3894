/*
 * Turns the test launcher's requests from remote sessions into calls on Gradle's
 * TestResultProcessor, building a tree of root suite, agent suite, class and test. onFileRequest
 * starts a test, onWorkerRequest sends its output and onTestRequest sends its failure and
 * completes it. classNames holds every test that was started and is still open, and the output and
 * completion calls check it first. An agent's suite is started the first time any event names that
 * agent. completeExecutors closes those suites once the caller is done with them.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorAwareTestDescriptor;
import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorDescriptor;
import com.torronix.enterprise.testacceleration.client.agent.AgentDescriptor;
import com.torronix.enterprise.testacceleration.client.agent.SessionInfo;
import com.torronix.enterprise.testacceleration.client.descriptor.TestExecutorDescriptor;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionEventListener;
import com.torronix.enterprise.testacceleration.client.execution.SessionClosedEvent;
import com.torronix.enterprise.testacceleration.client.execution.SessionEvents;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAssignedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testacceleration.client.executor.event.TestPartitionEvent;
import com.torronix.enterprise.testacceleration.client.executor.remote.RemoteExecutors;
import com.torronix.enterprise.testacceleration.client.listener.TestAccelerationListenerAdapter;
import com.torronix.enterprise.testacceleration.client.model.TestExecution;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FileRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputChannel;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutcome;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutput;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;

import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gradle.api.internal.tasks.testing.DefaultTestClassDescriptor;
import org.gradle.api.internal.tasks.testing.DefaultTestMethodDescriptor;
import org.gradle.api.internal.tasks.testing.DefaultTestOutputEvent;
import org.gradle.api.internal.tasks.testing.DefaultTestSuiteDescriptor;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.tasks.testing.TestFailure;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.gradle.api.tasks.testing.TestResult;

/**
 * Hands the tests of a remote execution to Gradle's test result processor as a test worker does:
 * under the run's root suite one suite per agent, then each class and test the launcher started on
 * it, what a test printed, its failure and its result. The launcher's engines (the tests without a
 * parent) are not reported: their classes hang under the agent's suite. Sessions report from their
 * own threads, so the processor is called by one at a time. The scan's listener is told of each
 * agent as a remote executor assigned to the task.
 */
final class TestResultProcessorListener implements ExecutionEventListener {

    private final TestResultProcessor processor;
    private final Object rootId;
    private final Clock clock;
    private final TestAccelerationListenerAdapter scan;
    /**
     * Maps an agent's display name to its suite id. Insertion order lets completeExecutors
     * complete the suites in the order they were started.
     */
    private final Map<String, Object> executorIds = new LinkedHashMap<>();
    /**
     * The class name of each reported test by its launcher id: a container's own, a test's of its
     * parent.
     */
    private final Map<String, String> classNames = new HashMap<>();
    /**
     * Holds the open tests that are not containers. onTestRequest checks membership to decide
     * whether a finished test reports its own result or leaves the result to Gradle.
     */
    private final Set<String> tests = new HashSet<>();

    TestResultProcessorListener(TestResultProcessor processor, Object rootId, Clock clock, TestAccelerationListenerAdapter scan) {
        this.processor = processor;
        this.rootId = rootId;
        this.clock = clock;
        this.scan = scan;
    }

    @Override
    public synchronized void onFileRequest(TestExecution execution, FileRequestMessage event) {
        TestInfo info = event.getStarted().getTestInfo();
        String id = event.getTestId().getValue();
        long time = event.getStarted().getInstant().toEpochMilli();
        // The agent's suite is resolved before the parentless check, so an engine's start alone is
        // enough to open the agent's suite, using that start's time.
        Object executorId = executorId(execution.getAgent(), time);
        // Engines are neither recorded nor started. Their later output goes to the agent's suite,
        // and their completion is ignored.
        if (info.getParentId() == null) {
            return;
        }
        String parentId = info.getParentId().getValue();
        // A parent that was reported is used as is. When the parent is an engine, the agent's
        // suite takes its place. For example, a class under an engine hangs under the suite, and a
        // method under class id "c1" hangs under "c1".
        Object parent = classNames.containsKey(parentId) ? parentId : executorId;
        if (info.getType() == TestInfo.Type.CONTAINER) {
            // The container's technical name is kept so that its tests can use it as their class
            // name.
            classNames.put(id, info.getTechnicalName());
            processor.started(new DefaultTestClassDescriptor(id, info.getTechnicalName(), info.getDisplayName()), new TestStartEvent(time, parent));
        } else {
            // A test directly under an unreported parent, such as an engine, uses its own
            // technical name as its class name.
            String className = classNames.getOrDefault(parentId, info.getTechnicalName());
            classNames.put(id, className);
            tests.add(id);
            processor.started(new DefaultTestMethodDescriptor(id, className, info.getTechnicalName()), new TestStartEvent(time, parent));
        }
    }

    @Override
    public synchronized void onWorkerRequest(TestExecution execution, WorkerRequestMessage event) {
        TestOutput output = event.getOutput();
        String id = output.getTestId().getValue();
        // Output of an open test goes to that test. Output of a finished, unreported or unknown id
        // goes to the agent's suite, which is started at the output's instant if it is new.
        Object testId = classNames.containsKey(id) ? id : executorId(execution.getAgent(), output.getInstant().toEpochMilli());
        processor.output(testId, new DefaultTestOutputEvent(destination(output.getDestination()), output.getMessage()));
    }

    @Override
    public synchronized void onTestRequest(TestExecution execution, TestRequestMessage event) {
        String id = event.getTestId().getValue();
        // Only open tests are completed. A second finish for the same id, or a finish for an
        // engine, reports nothing.
        if (classNames.containsKey(id)) {
            TestOutcome outcome = event.getOutcome();
            // Any failure is sent before the completion, while the test is still open in the
            // processor.
            outcome.getFailure().ifPresent(failure -> processor.failure(id, TestFailure.fromTestFrameworkFailure(failure.getFailure().convert(RemoteExecutors.FAILURES))));
            // PASSED maps to SUCCESS and FAILED to FAILURE. Every other outcome maps to SKIPPED.
            TestResult.ResultType type = outcome.getOutcome() == TestOutcome.Outcome.PASSED ? TestResult.ResultType.SUCCESS
                : outcome.getOutcome() == TestOutcome.Outcome.FAILED ? TestResult.ResultType.FAILURE : TestResult.ResultType.SKIPPED;
            // A container's result follows from its tests', unless it was skipped as a whole.
            processor.completed(id, new TestCompleteEvent(clock.millis(), tests.remove(id) || type == TestResult.ResultType.SKIPPED ? type : null));
            // Dropping the id makes later output for it fall back to the agent's suite.
            classNames.remove(id);
        }
    }

    @Override
    public synchronized void publishSession(JvmOutputMessage output, SessionInfo session) {
        // Session-wide JVM output has no test, so it goes to the agent's suite and is stamped with
        // the clock.
        processor.output(executorId(session.getAgent(), clock.millis()), new DefaultTestOutputEvent(destination(output.getChannel()), output.getText()));
    }

    /**
     * Completes the agents' suites; the root suite is the caller's.
     */
    synchronized void completeExecutors() {
        List<Object> ids = new ArrayList<>(executorIds.values());
        ids.forEach(id -> processor.completed(id, new TestCompleteEvent(clock.millis())));
        // After clearing, a later event from an agent starts a new suite for it and tells the scan
        // again.
        executorIds.clear();
    }

    /**
     * On the first call for a display name, this notifies the scan and starts the suite under the
     * root at the given time. Later calls return the stored id and ignore the time. Agents that
     * share a display name share one suite.
     */
    private Object executorId(AgentDescriptor agent, long time) {
        return executorIds.computeIfAbsent(agent.getDisplayName(), name -> {
            // An agent named "a1" gets the id rootId + " executor a1".
            Object id = rootId + " executor " + name;
            scan.onExecutorAssigned(new ExecutorAssignedEvent(new TestExecutorDescriptor(name, null, null, true)));
            processor.started(new ExecutorSuiteDescriptor(id, "Remote Test Executor " + name, ExecutorDescriptor.of(name, null, null, true)), new TestStartEvent(time, rootId));
            return id;
        });
    }

    private static TestOutputEvent.Destination destination(JvmOutputChannel.Channel channel) {
        // Any channel other than STD_ERR is reported as StdOut.
        return channel == JvmOutputChannel.Channel.STD_ERR ? TestOutputEvent.Destination.StdErr : TestOutputEvent.Destination.StdOut;
    }

    /**
     * These events are ignored. The processor learns of tests only through the three request
     * handlers above.
     */
    @Override
    public void onPartitionStart(TestExecution execution, PartitionStartEvent event) {
    }

    @Override
    public void onTestResult(TestExecution execution, TestExecutionResult event) {
    }

    @Override
    public void onExecutionEvent(ExecutionEvent event) {
    }

    @Override
    public void publishOpening(SessionEvents event) {
    }

    @Override
    public void publishOpened(SessionEvents event) {
    }

    @Override
    public void publishClosing(SessionEvents event) {
    }

    @Override
    public void publishClosed(SessionClosedEvent event) {
    }

    @Override
    public void publish(TestPartitionEvent event) {
    }

    /**
     * The suite of the tests run on one agent, which the scan's test events read the executor of.
     */
    private static final class ExecutorSuiteDescriptor extends DefaultTestSuiteDescriptor implements ExecutorAwareTestDescriptor {
        private final ExecutorDescriptor executor;

        ExecutorSuiteDescriptor(Object id, String name, ExecutorDescriptor executor) {
            super(id, name);
            this.executor = executor;
        }

        @Override
        public ExecutorDescriptor getExecutorDescriptor() {
            return executor;
        }
    }
}
