/*
 * Drives Gradle progress loggers for one test acceleration run. An operation logger started on
 * discovery shows the current phase and then a "completed/total classes" summary. One child logger
 * per executor shows a file download. Upload loggers are kept in a FileUploadLoggerRegistry keyed
 * by subscription id and file path. Counting works in stages: tests assigned to a session are
 * recorded, a start is tracked only if the session was assigned that test, a finish is counted
 * only for a tracked test, and an incomplete session removes its tests from the counts. The phase
 * handlers and the summary call operationLogger, so onTestDiscoveryStarted must run before them.
 * finish() completes every logger and stops new uploads.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.common.format.ByteSizes;
import com.torronix.enterprise.testacceleration.client.ExecutionHandle;
import com.torronix.enterprise.testacceleration.client.listener.TestAccelerationListenerAdapter;
import com.torronix.enterprise.testacceleration.client.runtime.ExecutionContext;
import com.torronix.enterprise.testacceleration.client.runtime.TestExecutor;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionOutcome;
import com.torronix.enterprise.testacceleration.client.execution.TestPlanEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionSkippedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionRetriedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferProgressEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorsRequestedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestsAssignedEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionStartedEvent;
import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFinishedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestStartedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.ObjectUtils;

import java.io.Serializable;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.gradle.internal.logging.progress.ProgressLogger;
import org.gradle.internal.logging.progress.ProgressLoggerFactory;

class ProgressReportingListener extends TestAccelerationListenerAdapter {

    private enum TestState {
        IN_PROGRESS, COMPLETED
    }

    /**
     * Scopes this listener's upload loggers inside the shared registry, so completeAll affects
     * only this run.
     */
    private final SubscriptionId subscriptionId;
    private final FileUploadLoggerRegistry fileUploadLoggerRegistry;
    private final ProgressLoggerFactory progressLoggerFactory;
    /**
     * Parent of the upload and download loggers.
     */
    private final ProgressLogger parentLogger;
    /**
     * Base against which transferred file paths are rendered for display.
     */
    private final Path rootDir;

    /**
     * The running download logger of each executor, removed when that executor's download
     * finishes.
     */
    private final Map<TestExecutor, ProgressLogger> executorLoggers = new HashMap<>();
    /**
     * Null until onTestDiscoveryStarted creates it.
     */
    private ProgressLogger operationLogger;
    /**
     * Denominator of the summary: 0 until a test plan arrives. It is set by discovery and replaced
     * by a successful selection.
     */
    private int totalTestCount;
    /**
     * Test IDs assigned to each execution session, removed once the session finishes.
     */
    private final Map<SessionId, Set<TestId>> testsByExecution = new HashMap<>();
    /**
     * State of the started tests of the sessions tracked in {@link #testsByExecution}. Tests of a session that
     * ends incomplete are dropped.
     */
    private final Map<TestId, TestState> testStates = new HashMap<>();
    /**
     * Set once by finish and read by the synchronized upload methods.
     */
    private boolean finished;

    ProgressReportingListener(
        SubscriptionId subscriptionId,
        FileUploadLoggerRegistry fileUploadLoggerRegistry,
        ProgressLoggerFactory progressLoggerFactory,
        ProgressLogger parentLogger,
        Path rootDir
    ) {
        this.subscriptionId = subscriptionId;
        this.fileUploadLoggerRegistry = fileUploadLoggerRegistry;
        this.progressLoggerFactory = progressLoggerFactory;
        this.parentLogger = parentLogger;
        this.rootDir = rootDir;
    }

    /**
     * Synchronized with the upload methods, so an upload cannot create a logger after completeAll
     * has run. Executor loggers are completed but stay in the map.
     */
    synchronized void finish() {
        finished = true;
        fileUploadLoggerRegistry.completeAll(subscriptionId);
        executorLoggers.values().forEach((Consumer<ProgressLogger> & Serializable) ProgressLogger::completed);
        if (operationLogger != null) {
            operationLogger.completed();
        }
    }

    @Override
    public void onTestDiscoveryStarted(ExecutionSkippedEvent event) {
        // Starts the operation with "Discovering tests" as its first status. Later phases replace
        // the status through progress.
        operationLogger = progressLoggerFactory
            .newOperation(ExecutionHandle.class)
            .start("Test Acceleration Client", "Discovering tests");
    }

    @Override
    public void onTestDiscoveryFinished(TestPlanEvent event) {
        // On a discovery error the total keeps its previous value.
        if (event.getError() == null) {
            totalTestCount = Objects.requireNonNull(event.getTestPlans()).totalTestCount();
        }
    }

    @Override
    public void onTestSelectionStarted(TestSelectionStartedEvent event) {
        operationLogger.progress("Selecting tests");
    }

    @Override
    public void onTestSelectionFinished(TestSelectionFinishedEvent event) {
        if (event.getError() == null) {
            // Selection's test plans replace the discovery total, e.g. 120 discovered classes of
            // which selection keeps 80 make the denominator 80.
            totalTestCount = Objects.requireNonNull(event.getResult()).getTestPlans().totalTestCount();
        }
    }

    @Override
    public void onTestPartitioningStarted(ExecutionRetriedEvent event) {
        operationLogger.progress("Partitioning tests");
    }

    @Override
    public void onRemoteExecutorsRequested(ExecutorsRequestedEvent event) {
        operationLogger.progress("Requesting remote executors");
    }

    @Override
    public void onWaitingForExecutors(Instant instant) {
        operationLogger.progress("Waiting for executors to report ready");
    }

    @Override
    public void onTestsAssigned(ExecutionContext execution, TestsAssignedEvent event) {
        // Assignments accumulate per session, so a later assignment to the same session adds to
        // its set.
        testsByExecution.computeIfAbsent(execution.getSessionId(), (Function<SessionId, Set<TestId>> & Serializable) it -> new HashSet<>()).addAll(event.getTestIds());
        updateProgressSummary();
    }

    @Override
    public void onTestStarted(ExecutionContext execution, TestStartedMessage event) {
        // The session must already have assignments; otherwise get returns null. Starts of tests
        // not assigned to this session are ignored.
        if (testsByExecution.get(execution.getSessionId()).contains(event.getTestId())) {
            testStates.put(event.getTestId(), TestState.IN_PROGRESS);
            updateProgressSummary();
        }
    }

    @Override
    public void onTestFinished(ExecutionContext execution, TestFinishedMessage event) {
        // A finish counts only for a test already marked started, so the completed count never
        // exceeds the tracked tests.
        if (testStates.containsKey(event.getTestId())) {
            testStates.put(event.getTestId(), TestState.COMPLETED);
            updateProgressSummary();
        }
    }

    @Override
    public void onSessionFinished(ExecutionOutcome event) {
        // The session's entry is removed for every outcome. firstNonNull turns a session without
        // assignments into an empty set.
        Set<TestId> testIds = ObjectUtils.firstNonNull(testsByExecution.remove(event.getSessionSummary().getSessionId()), Collections.emptySet());
        if (!testIds.isEmpty() && event.getStatus() == ExecutionOutcome.Status.INCOMPLETE) {
            // stop counting the tests of a session that ended incomplete
            testStates.keySet().removeAll(testIds);
            updateProgressSummary();
        }
    }

    @Override
    public void onWorkerJarUploadStarted(FileTransferStartedEvent event) {
        // The worker jar upload uses a fixed description instead of the file path.
        startUpload(event.getPath(), (Supplier<String> & Serializable) () -> "Uploading worker jar");
    }

    @Override
    public void onWorkerJarUploadProgress(FileTransferProgressEvent event) {
        reportUploadProgress(event, (Supplier<String> & Serializable) () -> "Uploading worker jar");
    }

    @Override
    public void onWorkerJarUploadFinished(FileTransferFinishedEvent event) {
        finishUpload(event.getPath());
    }

    @Override
    public void onFileUploadStarted(FileTransferStartedEvent event) {
        // The description is built lazily; startUpload evaluates it only when the registry creates
        // a new logger.
        startUpload(event.getPath(), (Supplier<String> & Serializable) () -> describeUpload(event));
    }

    @Override
    public void onFileUploadProgress(FileTransferProgressEvent event) {
        reportUploadProgress(event, (Supplier<String> & Serializable) () -> describeUpload(event));
    }

    @Override
    public void onFileUploadFinished(FileTransferFinishedEvent event) {
        finishUpload(event.getPath());
    }

    @Override
    public void onFileDownloadStarted(TestExecutor executor, FileTransferStartedEvent event) {
        // The download logger is keyed by executor, so endTransfer can find it.
        startTransfer(executor, "Receiving " + event.getDisplayPath(rootDir) + " from " + executor.getName());
    }

    private String describeUpload(FileTransferEvent event) {
        return "Uploading " + event.getDisplayPath(rootDir);
    }

    @Override
    public void onFileDownloadFinished(TestExecutor executor, FileTransferFinishedEvent event) {
        endTransfer(executor);
    }

    /**
     * The registry passes a logger for the path and whether it was just created. Only a new logger
     * is started, so a repeated start event reuses the running one.
     */
    private synchronized void startUpload(Path path, Supplier<String> descriptionSupplier) {
        if (!finished) {
            fileUploadLoggerRegistry.withLogger(subscriptionId, path, ExecutionHandle.class, parentLogger, (BiConsumer<ProgressLogger, Boolean> & Serializable) (logger, creating) -> {
                if (creating) {
                    String description = descriptionSupplier.get();
                    logger.start(description, description);
                }
            });
        }
    }

    /**
     * Progress may arrive before any start event; the logger is then created and started here. The
     * status then reads the description, followed by transferred and total bytes as formatted by
     * ByteSizes.
     */
    private synchronized void reportUploadProgress(FileTransferProgressEvent event, Supplier<String> descriptionSupplier) {
        if (!finished) {
            fileUploadLoggerRegistry.withLogger(subscriptionId, event.getPath(), ExecutionHandle.class, parentLogger, (BiConsumer<ProgressLogger, Boolean> & Serializable) (logger, creating) -> {
                String description = descriptionSupplier.get();
                if (creating) {
                    logger.start(description, description);
                }
                logger.progress(String.format("%s: %s/%s", description, ByteSizes.format(event.getTransferredBytes()), ByteSizes.format(event.getTotalBytes())));
            });
        }
    }

    /**
     * Completes the path's logger unless finish has already completed them all.
     */
    private synchronized void finishUpload(Path path) {
        if (!finished) {
            fileUploadLoggerRegistry.complete(subscriptionId, path);
        }
    }

    /**
     * Creates a child of parentLogger described as "File Transfer", with the download text as its
     * status.
     */
    private void startTransfer(TestExecutor executor, String downloadDescription) {
        executorLoggers.put(
            executor,
            progressLoggerFactory
                .newOperation(ExecutionHandle.class, parentLogger)
                .start("File Transfer", downloadDescription)
        );
    }

    /**
     * Does nothing if the executor has no running download logger.
     */
    private void endTransfer(TestExecutor executor) {
        ProgressLogger progressLogger = executorLoggers.remove(executor);
        if (progressLogger != null) {
            progressLogger.completed();
        }
    }

    /**
     * Counts tracked tests by state. Example: two COMPLETED, one IN_PROGRESS and a total of 10
     * give "2/10 classes completed, 1 in progress". With nothing in progress the suffix is left
     * out, giving "2/10 classes completed".
     */
    private void updateProgressSummary() {
        Map<TestState, Long> stateMap = testStates.values().stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        long inProgressTests = stateMap.getOrDefault(TestState.IN_PROGRESS, 0L);
        long completedTests = stateMap.getOrDefault(TestState.COMPLETED, 0L);

        StringBuilder progressMessage = new StringBuilder()
            .append(completedTests)
            .append('/')
            .append(totalTestCount)
            .append(" classes completed");
        if (inProgressTests > 0) {
            progressMessage.append(", ").append(inProgressTests).append(" in progress");
        }
        operationLogger.progress(progressMessage.toString());
    }

}
