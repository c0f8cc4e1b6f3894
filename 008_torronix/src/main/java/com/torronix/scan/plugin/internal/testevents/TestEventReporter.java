/*
 * Listens to test-execution build operations and turns them into test started, finished and output
 * events. The root descriptor of each operation tree stands for the test task. Its start creates a
 * TestTaskState, attached to the operation context, that holds the task id, per-descriptor ids and
 * the test counts supplied by the PtsDataStore, and its finish notifies the PtsDataStore and the
 * distribution store. Every other descriptor gets a TestDescriptorState that emits a start event
 * and buffers its output. On finish that state releases its id, emits a finish event and publishes
 * the buffered output only when the task state allows it. Descriptors without a parent state also
 * report their executor's finish, and its start as well for tasks that are local.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.enterprise.gradleplugin.internal.executor.ExecutorAwareTestDescriptor;
import com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor;
import com.torronix.enterprise.version.buildagent.GradleVersion;
import com.torronix.scan.eventmodel.gradle.TestFinished_1_1;
import com.torronix.scan.eventmodel.gradle.TestOutput_1_0;
import com.torronix.scan.eventmodel.gradle.TestStarted_1_3;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.gradle.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.plugin.internal.capture.exceptions.ExceptionDataStore;
import com.torronix.scan.plugin.internal.graph.node.NodeEntry;
import com.torronix.scan.plugin.internal.graph.node.NodeKey;
import com.torronix.scan.plugin.internal.capture.pts.PtsDataStore;
import com.torronix.scan.plugin.internal.capture.testdistribution.TestDistributionDataStore;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.context.EventContext;
import com.torronix.scan.plugin.internal.events.store.IdRegistry;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.registry.FinishListener;
import com.torronix.scan.plugin.internal.operations.registry.OperationProgressCallback;
import com.torronix.scan.plugin.internal.operations.registry.OperationStartCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.gradle.api.internal.tasks.testing.DecoratingTestDescriptor;
import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.internal.tasks.testing.operations.ExecuteTestBuildOperationType;
import org.gradle.api.tasks.testing.TestDescriptor;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.gradle.api.tasks.testing.TestResult;

final class TestEventReporter {

    static void registerTestListeners(
        BuildEventSink eventSink,
        BuildOperationRegistry operations,
        ExceptionDataStore exceptionDataStore,
        BuildEventSink outputEventSink,
        PtsDataStore ptsDataStore,
        TestDistributionDataStore testDistributionDataStore,
        IdRegistry<ExecutorDescriptor> testExecutorIdStore,
        GradleVersion gradleVersion
    ) {
        // Start, finish and progress callbacks are registered for the same operation type, each
        // cast to an intersection with Serializable so the lambda is serializable.
        operations
            .forType(ExecuteTestBuildOperationType.class)
            .onStart((OperationStartCallback<ExecuteTestBuildOperationType.Details> & Serializable) (context, details) -> {
                TestDescriptorInternal testDescriptor = (TestDescriptorInternal) details.getTestDescriptor();
                if (testDescriptor.getParent() == null) { // the root descriptor stands for the test task
                    NodeEntry nodeEntry = context.get(NodeEntry.class);
                    NodeKey nodeKey = nodeEntry.nodeKey;
                    // The task's node id and key come from the NodeEntry on the context. Attaching
                    // the state lets child operations fetch it with context.get.
                    TestTaskState testTaskState = new TestTaskState(nodeEntry.nodeId, nodeKey, ptsDataStore, testDistributionDataStore);
                    testTaskState.start();
                    context.attach(testTaskState);
                } else {
                    TestTaskState testTaskState = context.get(TestTaskState.class);
                    // find, unlike get, may give null. A null parent marks a top-level descriptor:
                    // it inherits no executor and reports its executor's lifecycle to the
                    // distribution store.
                    TestDescriptorState parentDescriptor = context.find(TestDescriptorState.class);
                    ExecutorDescriptor executorId = resolveExecutorId(testDescriptor, parentDescriptor);

                    TestDescriptorState testDescriptorState = new TestDescriptorState(
                        TestDescriptorInfo.of(testDescriptor, executorId, gradleVersion),
                        testTaskState,
                        parentDescriptor,
                        ptsDataStore,
                        testDistributionDataStore
                    );
                    // The start event is stamped with the descriptor's own start time, not the
                    // moment the callback ran.
                    testDescriptorState.start(eventSink, context.timestamp().at(details.getStartTime()), parentDescriptor, testExecutorIdStore);
                    context.attach(testDescriptorState);
                }
            })
            .onFinish((FinishListener<ExecuteTestBuildOperationType.Details, ExecuteTestBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                TestDescriptor testDescriptor = details.getTestDescriptor();
                if (testDescriptor.getParent() == null) {
                    // The root finishing ends the task in both stores at the operation's finish
                    // time.
                    context.get(TestTaskState.class).finish(context.finishTimestamp());
                } else {
                    TestDescriptorState testDescriptorState = context.get(TestDescriptorState.class);
                    // A missing result is passed as an empty Optional, which finish reports as a
                    // failure using the operation's failure.
                    testDescriptorState.finish(
                        eventSink,
                        context.finishTimestamp(),
                        Optional.ofNullable(result).map((Function<ExecuteTestBuildOperationType.Result, TestResult> & Serializable) ExecuteTestBuildOperationType.Result::getResult),
                        failure,
                        exceptionDataStore,
                        outputEventSink
                    );
                }
            })
            .onProgress(ExecuteTestBuildOperationType.Output.class, (OperationProgressCallback<ExecuteTestBuildOperationType.Details, ExecuteTestBuildOperationType.Output> & Serializable) (context, details, timestamp, output) -> {
                TestDescriptor testDescriptor = details.getTestDescriptor();
                // output of the task's root descriptor is not recorded
                if (testDescriptor.getParent() != null) {
                    TestDescriptorState testDescriptorState = context.get(TestDescriptorState.class);
                    // Output is only buffered here; finish decides whether it is emitted.
                    testDescriptorState.addOutput(timestamp, output.getOutput());
                }
            });
    }

    /**
     * The executor is chosen in this order. First, the one carried by an executor-aware descriptor
     * found beneath any decorators. Next, the parent's executor. Last, for a top-level descriptor,
     * a new ExecutorDescriptor named after the descriptor, whose name must not be null. Example: a
     * method descriptor that is not executor-aware, under a class descriptor that is, inherits the
     * class's executor.
     */
    private static ExecutorDescriptor resolveExecutorId(TestDescriptorInternal testDescriptor, TestDescriptorState parent) {
        TestDescriptorInternal originalTestDescriptor = unwrapDecorators(testDescriptor);
        if (originalTestDescriptor instanceof ExecutorAwareTestDescriptor) {
            return ((ExecutorAwareTestDescriptor) originalTestDescriptor).getExecutorDescriptor();
        }
        return Optional.ofNullable(parent)
            .map((Function<TestDescriptorState, ExecutorDescriptor> & Serializable) parentState -> parentState.descriptor.executorDescriptor)
            .orElseGet((Supplier<ExecutorDescriptor> & Serializable) () -> ExecutorDescriptor.of(Objects.requireNonNull(testDescriptor.getName())));
    }

    private static TestDescriptorInternal unwrapDecorators(TestDescriptorInternal testDescriptor) {
        TestDescriptorInternal originalTestDescriptor = testDescriptor;
        // Follows nested decorators down to the innermost descriptor; an undecorated descriptor is
        // returned as is.
        while (originalTestDescriptor instanceof DecoratingTestDescriptor) {
            originalTestDescriptor = ((DecoratingTestDescriptor) originalTestDescriptor).getDescriptor();
        }
        return originalTestDescriptor;
    }

    /**
     * State for one descriptor, alive from its start operation to its finish. It holds the id
     * assigned by the task state and the output buffered in between.
     */
    private static final class TestDescriptorState {

        private final TestDescriptorState parent;
        private final long testId;
        private final TestDescriptorInfo descriptor;
        private final TestTaskState testTask;
        /**
         * Output events with their timestamps, held until finish decides whether to publish them,
         * then cleared.
         */
        private final List<TestOutputRecord<TestOutput_1_0>> outputs = new ArrayList<>();
        private final PtsDataStore ptsDataStore;
        private final TestDistributionDataStore testDistributionDataStore;

        private TestDescriptorState(
            TestDescriptorInfo descriptor,
            TestTaskState testTask,
            TestDescriptorState parent,
            PtsDataStore ptsDataStore,
            TestDistributionDataStore testDistributionDataStore
        ) {
            this.parent = parent;
            // The id comes from the task's registry and is released again in finish.
            this.testId = testTask.descriptorIds.assign(descriptor);
            this.descriptor = descriptor;
            this.testTask = testTask;
            this.ptsDataStore = ptsDataStore;
            this.testDistributionDataStore = testDistributionDataStore;
        }

        void start(BuildEventSink eventSink, EventContext timestamp, TestDescriptorState parent, IdRegistry<ExecutorDescriptor> testExecutorIdStore) {
            String descriptorName = Objects.requireNonNull(descriptor.getName());

            TestDescriptorInternal testDescriptor = descriptor.descriptor;
            // Only top-level descriptors of local tasks report their executor's start here, while
            // the matching finish call has no isLocal check.
            if (parent == null && isLocal()) {
                testDistributionDataStore.executorStarted(timestamp, testTask.taskKey, descriptor.executorDescriptor);
            }

            // The parent id is null for top-level descriptors. The count is removed from the map,
            // so only the first descriptor with a given class name carries it; later ones, and
            // classes without a count, get null.
            eventSink.emit(timestamp, new TestStarted_1_3(
                testTask.taskId,
                testId,
                parent == null ? null : parent.testId,
                descriptorName,
                descriptor.getClassName(),
                descriptor.isComposite(),
                testTask.testCounts.remove(descriptor.getClassName()),
                displayNameIfDifferent(descriptorName, descriptor.getDisplayName()),
                resolveExecutorRestriction(testDescriptor),
                testExecutorIdStore.lookup(descriptor.executorDescriptor),
                resolveExecutorAssignmentReason(testDescriptor)
            ));
        }

        private TestExecutorAssignmentReason_1 resolveExecutorAssignmentReason(TestDescriptorInternal testDescriptor) {
            // Remote candidates take the reason from the distribution store. Otherwise a
            // descriptor whose name equals its class name, for example a class descriptor named
            // com.example.FooTest, gets DEFAULT, and a method descriptor named testAdd gets null.
            if (isRemoteCandidate()) {
                return testDistributionDataStore.getExecutorAssignmentReason(testTask.taskKey, testDescriptor);
            } else if (isDefaultExecutor(testDescriptor)) {
                return TestExecutorAssignmentReason_1.DEFAULT;
            } else {
                return null;
            }
        }

        private ExecutorRestriction_1 resolveExecutorRestriction(TestDescriptorInternal testDescriptor) {
            // Same three-way choice as for the assignment reason, with NONE in place of DEFAULT.
            if (isRemoteCandidate()) {
                return testDistributionDataStore.getExecutorRestriction(testTask.taskKey, testDescriptor);
            } else if (isDefaultExecutor(testDescriptor)) {
                return ExecutorRestriction_1.NONE;
            } else {
                return null;
            }
        }

        // true when the descriptor's name equals its class name
        private static boolean isDefaultExecutor(TestDescriptorInternal testDescriptor) {
            return Objects.equals(testDescriptor.getClassName(), testDescriptor.getName());
        }

        private boolean isRemoteCandidate() {
            // True when the PtsDataStore has the task enabled or the distribution store reports it
            // as distributed.
            return !isLocal();
        }

        // neither predictive test selection nor test distribution applies to the task
        private boolean isLocal() {
            return !ptsDataStore.isEnabled(testTask.taskKey) && !testDistributionDataStore.isDistributed(testTask.taskKey);
        }

        private static String displayNameIfDifferent(String technicalName, String displayName) {
            // Example: a name of testAdd with the display name testAdd gives null, while a display
            // name of "adds two numbers" is kept.
            if (Objects.equals(technicalName, displayName)) {
                return null;
            }
            return displayName;
        }

        void addOutput(EventContext timestamp, TestOutputEvent event) {
            // The last field is true only for the StdErr destination; any other destination counts
            // as not standard error.
            TestOutput_1_0 testOutput = new TestOutput_1_0(
                testTask.taskId,
                testId,
                event.getMessage(),
                event.getDestination() == TestOutputEvent.Destination.StdErr
            );

            outputs.add(new TestOutputRecord<>(timestamp, testOutput));
        }

        private void finish(
            BuildEventSink eventSink,
            EventContext timestamp,
            Optional<TestResult> testResult,
            Throwable failure,
            ExceptionDataStore exceptionDataStore,
            BuildEventSink outputEventSink
        ) {
            long taskId = testTask.taskId;
            // The id is released before the events below are emitted; testId still holds its value
            // for them.
            testTask.descriptorIds.release(descriptor);
            // With a result, the finish time is the result's own end time; without one, the
            // operation's finish timestamp is used.
            EventContext finishTimestamp = testResult
                .map((Function<TestResult, EventContext> & Serializable) result -> timestamp.at(result.getEndTime()))
                .orElse(timestamp);
            if (testResult.isPresent()) {
                // Buffered output goes to the separate output sink, in arrival order and with the
                // original timestamps, only if the task state agrees for this outcome.
                if (testTask.shouldPublishOutput(descriptor, toOutcome(testResult.get().getResultType()))) {
                    for (TestOutputRecord<TestOutput_1_0> record : outputs) {
                        outputEventSink.emit(record.timestamp, record.event);
                    }
                }
                // The failed and skipped flags come straight from the result type, so a successful
                // result sets both to false. The result's exception is recorded.
                eventSink.emit(finishTimestamp, new TestFinished_1_1(
                    taskId,
                    testId,
                    testResult.get().getResultType() == TestResult.ResultType.FAILURE,
                    testResult.get().getResultType() == TestResult.ResultType.SKIPPED,
                    exceptionDataStore.record(testResult.get().getException())
                ));
            } else {
                // With no result, the test is reported failed and not skipped, and the operation's
                // failure is recorded instead.
                eventSink.emit(finishTimestamp, new TestFinished_1_1(
                    taskId,
                    testId,
                    true,
                    false,
                    exceptionDataStore.record(failure)
                ));
            }
            // The buffer is dropped whether or not it was published.
            outputs.clear();
            if (parent == null) {
                // Top-level descriptors report their executor finished at the descriptor's finish
                // time, whether or not the task is local.
                testDistributionDataStore.executorFinished(finishTimestamp, testTask.taskKey, descriptor.executorDescriptor);
            }
        }

    }

    private static AbstractTestTaskState.TestOutcome toOutcome(TestResult.ResultType resultType) {
        switch (resultType) {
            case SUCCESS:
                return AbstractTestTaskState.TestOutcome.SUCCESS;
            case FAILURE:
                return AbstractTestTaskState.TestOutcome.FAILURE;
            case SKIPPED:
                return AbstractTestTaskState.TestOutcome.SKIPPED;
            default:
                // Any result type beyond the three handled fails with IllegalStateException.
                throw new IllegalStateException("Result type " + resultType + " is unknown");
        }
    }

    /**
     * Task-level state attached to the root operation. The superclass supplies the descriptor id
     * registry and the output-publishing decision used by descriptors.
     */
    private static final class TestTaskState extends AbstractTestTaskState<TestDescriptorInfo> {

        private final NodeKey taskKey;
        private final PtsDataStore ptsDataStore;
        private final TestDistributionDataStore testDistributionDataStore;
        /**
         * Filled through the PtsDataStore callback at start and drained by descriptor start
         * events, one class name at a time.
         */
        private final Map<String, Integer> testCounts = new HashMap<>();

        TestTaskState(long taskId, NodeKey taskKey, PtsDataStore ptsDataStore, TestDistributionDataStore testDistributionDataStore) {
            super(taskId);
            this.taskKey = taskKey;
            this.ptsDataStore = ptsDataStore;
            this.testDistributionDataStore = testDistributionDataStore;
        }

        void start() {
            // Counts arrive through putAll into testCounts, so only descriptor starts that run
            // after the callback can see them.
            ptsDataStore.taskStarted(taskKey, (Consumer<Map<String, Integer>> & Serializable) testCounts::putAll);
            testDistributionDataStore.registerTestTask(taskKey);
        }

        void finish(EventContext timestamp) {
            ptsDataStore.taskFinished(taskKey);
            // Finish follows the same order as start: the PtsDataStore first, then the
            // distribution store with the finish timestamp.
            testDistributionDataStore.testTaskFinished(taskKey, timestamp);
        }

    }

}
