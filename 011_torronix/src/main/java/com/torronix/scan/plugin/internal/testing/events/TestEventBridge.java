/*
 * Turns Gradle test-execution build operations into scan test events. register hooks start, finish
 * and progress callbacks for ExecuteTestBuildOperationType. A descriptor without a parent creates
 * a TaskTestState attached to its operation context, and each nested descriptor creates a
 * TestNodeState that looks up the task state and any parent node state from its own context. A
 * node emits a start event when it begins and buffers its output while it runs. When it finishes,
 * it emits that output through a separate sink if the task's tracker allows it, and then emits a
 * finish event. The task and node states also tell the PTS and test-distribution stores when tasks
 * and executors start and finish.
 */
package com.torronix.scan.plugin.internal.testing.events;

import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorAwareTestDescriptor;
import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorDescriptor;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.eventmodel.TestFinished_1_1;
import com.torronix.scan.eventmodel.TestOutput_1_0;
import com.torronix.scan.eventmodel.TestStarted_1_3;
import com.torronix.scan.eventmodel.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.plugin.internal.capture.pts.PtsDataStore;
import com.torronix.scan.plugin.internal.capture.testdistribution.TestDistributionDataStore;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.task.TaskInfo;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.events.ids.TestExecutorIdStore;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.testreporting.FlakyTestTracker;
import com.torronix.scan.plugin.internal.testreporting.TestDescriptorWrapper;
import com.torronix.util.ObjectCasts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.WeakHashMap;

import org.gradle.api.internal.tasks.testing.DecoratingTestDescriptor;
import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.internal.tasks.testing.operations.ExecuteTestBuildOperationType;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.gradle.api.tasks.testing.TestResult;

public final class TestEventBridge {

    /**
     * Cached for class loaders that cannot load ExecutorAwareTestDescriptor; its get() returns
     * null, so loadExecutorClass reports "not found" for that loader without trying the lookup
     * again.
     */
    private static final WeakReference<Class<?>> emptyClassRef = new WeakReference<>(null);
    /**
     * Holds each class loader's copy of ExecutorAwareTestDescriptor, or emptyClassRef. Weak keys
     * and weak class references keep this cache from holding test class loaders alive, and the
     * synchronized wrapper serialises computeIfAbsent across threads.
     */
    private static final Map<ClassLoader, WeakReference<Class<?>>> classLoaderCache = Collections.synchronizedMap(new WeakHashMap<>());

    public static void register(
        EventSink eventSink,
        final BuildOperationRegistry operations,
        final ExceptionDataStore exceptionDataStore,
        final EventSink outputEventSink,
        final PtsDataStore ptsDataStore,
        final TestDistributionDataStore testDistributionDataStore,
        final TestExecutorIdStore<ExecutorDescriptor> testExecutorIdStore,
        BuildAgentVersion gradleVersion
    ) {
        operations.forType(ExecuteTestBuildOperationType.class)
            .onStart((context, start) -> {
                final TestDescriptorInternal testDescriptor = (TestDescriptorInternal) start.getTestDescriptor();
                // A parentless descriptor is the task's root; its TaskTestState is attached so
                // that nested operations can require it from their own context.
                if (testDescriptor.getParent() == null) {
                    final TaskInfo taskInfo = context.require(TaskInfo.class);
                    final TaskKey taskKey = taskInfo.taskKey;
                    final TaskTestState state = new TaskTestState(taskInfo.taskId, taskKey, ptsDataStore, testDistributionDataStore);
                    // Runs before attach and before any child starts, so PTS pending counts are
                    // already collected when the first node emits its start event.
                    state.start();
                    context.attach(state);
                } else {
                    final TaskTestState parentTask = context.require(TaskTestState.class);
                    // find rather than require: a direct child of the root has no node state above
                    // it, so parentNode is null there.
                    final TestNodeState parentNode = context.find(TestNodeState.class);
                    // The executor comes from the descriptor itself if it can be captured;
                    // otherwise it is inherited from the parent node, or, for a top-level node,
                    // named after the test.
                    final ExecutorDescriptor capturedExecutor = resolveExecutorDescriptor(testDescriptor, parentTask.isDistributed());
                    final ExecutorDescriptor executor = capturedExecutor != null
                        ? capturedExecutor
                        : resolveParentExecutor(testDescriptor, parentNode);
                    // True only when nothing was captured for this node and every ancestor node is
                    // on the default worker as well; for example, captured null and parentNode
                    // null gives true, which makes start() report an executor start.
                    final boolean runsOnDefaultWorker = capturedExecutor == null && (parentNode == null || parentNode.runsOnDefaultWorker);
                    final TestDescriptorWrapper descriptor = TestDescriptorWrapper.create(testDescriptor, executor, gradleVersion);
                    TestNodeState child = new TestNodeState(descriptor, parentTask, parentNode, runsOnDefaultWorker, ptsDataStore, testDistributionDataStore);
                    // The operation's raw start time is converted through the context's start
                    // timestamp.
                    child.start(eventSink, context.startTime().at(start.getStartTime()), parentNode, testExecutorIdStore);
                    context.attach(child);
                }
            }).onFinish(
                (context, finish, result, failure) -> {
                    // The root's finish closes the task in both stores; a nested finish emits that
                    // node's output and finish event.
                    if (finish.getTestDescriptor().getParent() == null) {
                        final TaskTestState parentTask = context.require(TaskTestState.class);
                        parentTask.finish(context.endTime());
                    } else {
                        TestNodeState child = context.require(TestNodeState.class);
                        child.finish(
                            eventSink,
                            context.endTime(),
                            Optional.ofNullable(result).map(ExecuteTestBuildOperationType.Result::getResult),
                            failure,
                            exceptionDataStore,
                            outputEventSink
                        );
                    }
                })
            .onProgress((context, progress, now, detail) -> {
                final TestDescriptorInternal descriptor = (TestDescriptorInternal) progress.getTestDescriptor();
                // Only output details for nested nodes are buffered; output on the root and any
                // other detail type are ignored.
                if (detail instanceof ExecuteTestBuildOperationType.Output && descriptor.getParent() != null) {
                    context.require(TestNodeState.class).addOutput(now, ((ExecuteTestBuildOperationType.Output) detail).getOutput());
                }
            });
    }

    /**
     * Unwraps decorators, then returns the executor if the descriptor implements
     * ExecutorAwareTestDescriptor as seen by this class's loader. For distributed tasks whose
     * descriptor comes from another loader, the same interface is loaded from that loader; a match
     * is adapted across loaders and passed through ExecutorDescriptor.copyOf. In every other case
     * it returns null.
     */
    private static ExecutorDescriptor resolveExecutorDescriptor(TestDescriptorInternal testDescriptor, boolean capturesTestAcceleration) {
        final TestDescriptorInternal internal = unwrapDecorators(testDescriptor);
        if (internal instanceof ExecutorAwareTestDescriptor) {
            return ((ExecutorAwareTestDescriptor) internal).getExecutorDescriptor();
        }
        final ClassLoader classLoader = internal.getClass().getClassLoader();
        // The same-loader case was already settled by the instanceof check above; a null loader
        // has no loadClass to call.
        if (capturesTestAcceleration && classLoader != null && !Objects.equals(classLoader, TestEventBridge.class.getClassLoader())) {
            final Class<?> executorInterface = loadExecutorClass(classLoader);
            if (executorInterface != null && executorInterface.isInstance(internal)) {
                return ExecutorDescriptor.copyOf(ObjectCasts.adapt(internal, ExecutorAwareTestDescriptor.class).getExecutorDescriptor());
            }
        }
        return null;
    }

    /**
     * Returns the interface as loaded by the given loader, or null; each loader is looked up once
     * and the outcome is kept in classLoaderCache.
     */
    private static Class<?> loadExecutorClass(ClassLoader classLoader) {
        return classLoaderCache.computeIfAbsent(
            classLoader,
            (cl) -> {
                try {
                    return new WeakReference<Class<?>>(cl.loadClass(ExecutorAwareTestDescriptor.class.getName()));
                } catch (ClassNotFoundException e) {
                    return emptyClassRef;
                }
            }
        ).get();
    }

    /**
     * Falls back to an executor named after the test itself when there is no parent node; a null
     * test name throws NullPointerException.
     */
    private static ExecutorDescriptor resolveParentExecutor(TestDescriptorInternal testDescriptor, TestNodeState parent) {
        return Optional.ofNullable(parent)
            .map(it -> it.descriptor.getExecutorDescriptor())
            .orElseGet(() -> ExecutorDescriptor.named(Objects.requireNonNull(testDescriptor.getName())));
    }

    private static TestDescriptorInternal unwrapDecorators(TestDescriptorInternal testDescriptor) {
        TestDescriptorInternal ret = testDescriptor;
        // Loops because decorators can wrap other decorators.
        while (ret instanceof DecoratingTestDescriptor) {
            ret = ((DecoratingTestDescriptor) ret).getDescriptor();
        }
        return ret;
    }

    /**
     * State of one non-root test node: its task-scoped id, its parent, its buffered output, and
     * whether it runs on the default worker.
     */
    private static final class TestNodeState {
        private final long testId;
        private final TaskTestState taskState;
        private final TestNodeState parentState;
        private final TestDescriptorWrapper descriptor;
        /**
         * Output is held until finish so that whether it is emitted can depend on the outcome; it
         * is cleared after each finish.
         */
        private final List<TestOutputEnvelope<TestOutput_1_0>> outputs = new ArrayList<>();
        private final boolean runsOnDefaultWorker;
        private final PtsDataStore ptsStore;
        private final TestDistributionDataStore testDistributionStore;

        private TestNodeState(
            TestDescriptorWrapper descriptor,
            TaskTestState parent,
            TestNodeState parentState,
            boolean runsOnDefaultWorker,
            PtsDataStore ptsStore,
            TestDistributionDataStore testDistributionStore
        ) {
            this.parentState = parentState;
            // The id comes from the task's tracker and is released again in finish.
            this.testId = parent.idFor(descriptor);
            this.descriptor = descriptor;
            this.taskState = parent;
            this.runsOnDefaultWorker = runsOnDefaultWorker;
            this.ptsStore = ptsStore;
            this.testDistributionStore = testDistributionStore;
        }

        void start(EventSink eventSink, Timestamp startTime, TestNodeState parent, TestExecutorIdStore<ExecutorDescriptor> testExecutorIdStore) {
            final String technicalName = Objects.requireNonNull(descriptor.name());
            final TestDescriptorInternal internalDescriptor = descriptor.descriptor;
            // Only a top-level node on the default worker reports an executor start.
            if (parent == null && runsOnDefaultWorker) {
                testDistributionStore.executorStarted(startTime, taskState.taskKey, descriptor.getExecutorDescriptor());
            }
            // The entry is removed from pendingCounts, so only the first node with a given class
            // name gets the PTS count: with {"FooTest"=3}, the first FooTest node carries 3 and
            // the next one carries null.
            eventSink.emit(
                startTime,
                new TestStarted_1_3(
                    taskState.taskId,
                    testId,
                    parent == null ? null : parent.testId,
                    technicalName,
                    descriptor.className(),
                    descriptor.isComposite(),
                    taskState.pendingCounts.remove(descriptor.className()),
                    displayNameIfDifferent(technicalName, descriptor.displayName()),
                    executorRestriction(internalDescriptor),
                    testExecutorIdStore.idOf(descriptor.getExecutorDescriptor()),
                    assignmentReason(internalDescriptor)
                )
            );
        }

        /**
         * Distributed tasks ask the store; local class-level nodes get DEFAULT, and other local
         * nodes get null.
         */
        private TestExecutorAssignmentReason_1 assignmentReason(TestDescriptorInternal testDescriptor) {
            return isDistributed()
                ? testDistributionStore.assignmentReason(taskState.taskKey, testDescriptor)
                : isNamedAfterClass(testDescriptor) ? TestExecutorAssignmentReason_1.DEFAULT : null;
        }

        /**
         * Same pattern as assignmentReason: distributed tasks ask the store, local class-level
         * nodes get NONE, and others get null.
         */
        private ExecutorRestriction_1 executorRestriction(TestDescriptorInternal testDescriptor) {
            return isDistributed()
                ? testDistributionStore.executorRestriction(taskState.taskKey, testDescriptor)
                : isNamedAfterClass(testDescriptor) ? ExecutorRestriction_1.NONE : null;
        }

        // A descriptor named after its class is treated as a class-level node.
        private static boolean isNamedAfterClass(TestDescriptorInternal testDescriptor) {
            return Objects.equals(testDescriptor.getClassName(), testDescriptor.getName());
        }

        /**
         * Queries both stores on each call, unlike TaskTestState.isDistributed, which caches the
         * first answer.
         */
        private boolean isDistributed() {
            return !runsLocally();
        }

        private boolean runsLocally() {
            return !ptsStore.isActive(taskState.taskKey) && !testDistributionStore.isActive(taskState.taskKey);
        }

        /**
         * A display name is sent only when it adds something: "test1" with "test1" gives null,
         * while "test1" with "Test one" gives "Test one".
         */
        private static String displayNameIfDifferent(String technicalName, String displayName) {
            if (Objects.equals(technicalName, displayName)) {
                return null;
            } else {
                return displayName;
            }
        }

        void addOutput(Timestamp now, TestOutputEvent output) {
            // The stderr flag is true only for the StdErr destination; the event is stored with
            // its own timestamp and not emitted yet.
            final TestOutput_1_0 op = new TestOutput_1_0(
                taskState.taskId,
                testId,
                output.getMessage(),
                output.getDestination() == TestOutputEvent.Destination.StdErr
            );
            outputs.add(new TestOutputEnvelope<>(now, op));
        }

        private void finish(
            EventSink eventSink,
            Timestamp finish,
            Optional<TestResult> testResult,
            Throwable failure,
            ExceptionDataStore exceptionDataStore,
            EventSink outputEventSink
        ) {
            final long taskId = taskState.taskId;
            // The id is released before the events are emitted; testId is already held in a field,
            // so the events still carry it.
            taskState.release(descriptor);

            // Prefers the result's own end time and falls back to the operation end when there is
            // no result.
            final Timestamp endTime = testResult.map(r -> finish.at(r.getEndTime())).orElse(finish);

            if (testResult.isPresent()) {
                // Buffered output goes to the output sink only when the tracker's recordOutcome
                // approves, keeps its original timestamps, and is sent before the finish event.
                if (taskState.shouldEmitOutput(descriptor, toOutcome(testResult.get().getResultType()))) {
                    for (com.torronix.scan.plugin.internal.testing.events.TestOutputEnvelope<TestOutput_1_0> output : outputs) {
                        outputEventSink.emit(output.timestamp, output.event);
                    }
                }
                eventSink.emit(
                    endTime,
                    new TestFinished_1_1(
                        taskId,
                        testId,
                        testResult.get().getResultType() == TestResult.ResultType.FAILURE,
                        testResult.get().getResultType() == TestResult.ResultType.SKIPPED,
                        exceptionDataStore.record(testResult.get().getException())
                    )
                );

            } else {
                // Without a result the node counts as failed, not skipped, and the thrown failure
                // is recorded as its exception.
                eventSink.emit(
                    endTime,
                    new TestFinished_1_1(taskId, testId, true, false, exceptionDataStore.record(failure))
                );
            }
            outputs.clear();
            if (parentState == null) {
                testDistributionStore.executorFinished(endTime, taskState.taskKey, descriptor.getExecutorDescriptor());
            }
        }
    }

    /**
     * Per-task state. It extends FlakyTestTracker, whose valueStore issues node ids and whose
     * recordOutcome decides whether output is emitted.
     */
    private static final class TaskTestState extends FlakyTestTracker<TestDescriptorWrapper> {
        private final long taskId;
        private final TaskKey taskKey;
        private final PtsDataStore ptsStore;
        private final TestDistributionDataStore testDistributionStore;
        /**
         * Maps a class name to the count collected from PTS in start(); nodes consume these
         * entries in TestNodeState.start.
         */
        private final Map<String, Integer> pendingCounts = new HashMap<>();
        /**
         * Stays null until the first isDistributed call; the answer is then cached, so later
         * changes in the stores are not seen.
         */
        private Boolean distributed;

        TaskTestState(long taskId, TaskKey taskKey, PtsDataStore ptsStore, TestDistributionDataStore testDistributionStore) {
            super(taskId);
            this.taskId = taskId;
            this.taskKey = taskKey;
            this.ptsStore = ptsStore;
            this.testDistributionStore = testDistributionStore;
        }

        long idFor(TestDescriptorWrapper descriptor) {
            return valueStore.getId(descriptor);
        }

        void release(TestDescriptorWrapper descriptor) {
            valueStore.release(descriptor);
        }

        /**
         * Output is kept for failures and for the first success after a failure.
         */
        boolean shouldEmitOutput(TestDescriptorWrapper descriptor, Outcome outcome) {
            return recordOutcome(descriptor, outcome);
        }

        boolean isDistributed() {
            if (distributed == null) {
                distributed = ptsStore.isActive(taskKey) || testDistributionStore.isActive(taskKey);
            }
            return distributed;
        }

        /**
         * Must run before any child node starts so that pendingCounts is filled.
         */
        void start() {
            // PTS
            ptsStore.collectCounts(taskKey,  pendingCounts::putAll);
            // Test Distribution
            testDistributionStore.taskStarted(taskKey);
        }

        void finish(Timestamp finish) {
            // PTS
            ptsStore.taskFinished(taskKey);
            // Test Distribution
            testDistributionStore.taskFinished(taskKey, finish);
        }
    }

    private static FlakyTestTracker.Outcome toOutcome(TestResult.ResultType resultType) {
        // Maps Gradle's result type to the tracker's outcome; any type not listed throws
        // IllegalStateException.
        switch (resultType) {
            case SUCCESS:
                return FlakyTestTracker.Outcome.SUCCESS;
            case FAILURE:
                return FlakyTestTracker.Outcome.FAILURE;
            case SKIPPED:
                return FlakyTestTracker.Outcome.SKIPPED;
            default:
                throw new IllegalStateException("Result type " + resultType + " is unknown");

        }
    }
}
