/*
 * Turns test-acceleration events (discovery, execution restriction, predictive test selection,
 * partitioning, sessions, partitions, server connections and executors) into log messages through
 * abstract level hooks that a subclass binds to a concrete logger. Each listener callback picks a
 * level and a message. The Supplier overloads check the level first, so argument building runs
 * only when the message will be emitted. The showStackTraces flag, fixed at construction, decides
 * whether failures travel with messages. Predictive selection is the heaviest path: a summary
 * line, groups of test names by reason, and in debug mode model scores and captured input changes,
 * with the event recorded in the report writer that writeReport later asks to write.
 */
package com.torronix.enterprise.testacceleration.client.logging;

import com.torronix.enterprise.java.result.Result;
import com.torronix.enterprise.java.time.DurationFormatter;
import com.torronix.enterprise.java.util.Numbers;
import com.torronix.enterprise.java.util.Pluralizer;
import com.torronix.enterprise.testacceleration.client.agent.AgentDescriptor;
import com.torronix.enterprise.testacceleration.client.agent.PartitionExecution;
import com.torronix.enterprise.testacceleration.client.connector.http.HttpResponse;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionRestrictedEvent;
import com.torronix.enterprise.testacceleration.client.execution.ExecutorRestriction;
import com.torronix.enterprise.testacceleration.client.execution.LocalFallbackEvent;
import com.torronix.enterprise.testacceleration.client.execution.SessionClosedEvent;
import com.torronix.enterprise.testacceleration.client.execution.SessionOpenedEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestDiscoveryEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestPartitioningEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.AbortEventFactory;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorEnqueueFailedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testacceleration.client.selection.InputChanges;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.SelectionErrorType;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionReporter;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;

import java.net.URI;
import java.time.Duration;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class AbstractEventLogger extends AbstractTestAccelerationListener {
    /**
     * Orders reason groups by how many tests they hold, largest first, so the biggest selection or
     * exclusion reasons are logged before smaller ones.
     */
    private static final Comparator<Map.Entry<? extends SelectionResult.SelectionReason, Set<TestIdentifier>>> testCountComparator =
        Comparator.comparingInt((Map.Entry<? extends SelectionResult.SelectionReason, Set<TestIdentifier>> e) -> e.getValue().size()).reversed();
    /**
     * When true, failures and throwables are attached to discovery, selection, partition and
     * connection messages; when false, null or a short message is passed instead.
     */
    private final boolean showStackTraces;
    /**
     * Receives the selection event in debug mode and writes the usage report when writeReport is
     * called.
     */
    private final TestSelectionReporter reportWriter;

    protected AbstractEventLogger(TestSelectionReporter testSelectionReportWriter, boolean showStackTraces) {
        this.showStackTraces = showStackTraces;
        this.reportWriter = testSelectionReportWriter;
    }

    protected abstract void logWarn(String format, Object... arguments);

    /**
     * Calls the supplier only when warn is enabled, so arguments that are costly to build (display
     * names, formatted values) are never computed for a suppressed message.
     */
    protected void logWarn(String format, Supplier<Object[]> argumentSupplier) {
        if (isWarnEnabled()) {
            logWarn(format, argumentSupplier.get());
        }
    }

    protected abstract void logInfo(String format, Object... arguments);

    /**
     * Same lazy pattern as the warn overload, gated on isInfoEnabled.
     */
    protected void logInfo(String format, Supplier<Object[]> argumentSupplier) {
        if (isInfoEnabled()) {
            logInfo(format, argumentSupplier.get());
        }
    }

    protected abstract void logDebug(String format, Object... arguments);

    /**
     * Same lazy pattern gated on isDebugEnabled; most lifecycle messages below go through this
     * overload.
     */
    protected void logDebug(String format, Supplier<Object[]> argumentSupplier) {
        if (isDebugEnabled()) {
            logDebug(format, argumentSupplier.get());
        }
    }

    /**
     * Has no Supplier overload, so callers such as onTestDiscovery check isTraceEnabled themselves
     * before building trace arguments.
     */
    protected abstract void logTrace(String format, Object... arguments);

    protected abstract boolean isWarnEnabled();

    protected abstract boolean isInfoEnabled();

    protected abstract boolean isDebugEnabled();

    protected abstract boolean isTraceEnabled();

    protected abstract Object failureDetail(TestDiscoveryEvent event);

    @Override
    public void onTestDiscovery(TestDiscoveryEvent event) {
        // A null failure marks a successful discovery; any non-null failure takes the else branch
        // even if a discovery result is also present.
        if (event.getFailure() == null) {
            logDebug("Test discovery finished");
            // Each discovered test plan yields one trace line with its requirements and ids; the
            // trace check stops the loop from running at all when trace is off.
            if (event.getDiscoveryResult() != null && isTraceEnabled()) {
                event.getDiscoveryResult().getTestPlans().forEach(tp ->
                    logTrace(
                        "Discovered the following TestPlan with restrictions {} and test ids: {}",
                        tp.getTestRequirements(), tp.getTestIds()
                    )
                );
            }
        } else {
            logDebug("Test discovery failed");
            // The failure detail is computed by the subclass and only requested when stack traces
            // are shown; the supplier also keeps it lazy if debug is off.
            if (showStackTraces) {
                logDebug("Test discovery failure: {}", () -> arguments(failureDetail(event)));
            }
        }
    }

    @Override
    public void onExecutionRestricted(ExecutionRestrictedEvent event) {
        ExecutorRestriction restriction = event.getRestriction();
        // Only the two single-executor cases are announced: 1 local with 0 remote, or 0 local with
        // 1 remote. Any other combination, such as 2 local and 0 remote, logs nothing.
        if (restriction.getLocalExecutors() == 1 && Numbers.isEqual(restriction.getRemoteExecutors(), 0)) {
            logInfo("Restricting execution to a single local executor {}.", event.getReason());
        } else if (restriction.getLocalExecutors() == 0 && Numbers.isEqual(restriction.getRemoteExecutors(), 1)) {
            logInfo("Restricting execution to a single remote executor {}.", event.getReason());
        }
    }

    @Override
    public void onLocalFallback(LocalFallbackEvent event) {
        logInfo("Falling back to local execution due to {}.", event.getReason());
    }

    @Override
    public void onPredictiveSelection(TestSelectionEvent event) {
        SelectionResult selectionResult = event.getSelectionResult();
        if (selectionResult != null) {
            // The counts and summary are read only when info is enabled; the verbose and debug
            // sections below are checked separately and can still run.
            if (isInfoEnabled()) {
                int selectedCount = selectionResult.getSelectedTestCount();
                int notSelectedCount = selectionResult.getNotSelectedTestCount();
                // With nothing excluded, the short "all selected" line is logged only if debug is
                // on; otherwise the info summary is still printed, e.g. 12 selected and 0 not
                // selected gives "12 of 12".
                if (notSelectedCount == 0 && isDebugEnabled()) {
                    logDebug("Predictive Test Selection: all test classes selected");
                } else {
                    // Example: 40 selected and 10 not selected gives "40 of 50 test classes
                    // selected", with the saved time being the formatted duration of the 10
                    // excluded classes at precision 2.
                    int totalCount = selectedCount + notSelectedCount;
                    logInfo(
                        "Predictive Test Selection: {} of {} {} selected {}(saving {} serial time)",
                        selectedCount,
                        totalCount,
                        Pluralizer.pluralize(totalCount, "test class", "test classes"),
                        describeSelectionMode(event.getSelectionMode(), selectionResult.getSelectionProfile()),
                        DurationFormatter.format(selectionResult.getNotSelectedDuration(), 2)
                    );
                }
            }
            // The event's debug flag acts as an inspection switch: it lifts the per-reason
            // listings to info level and enables the debug-data and report output below.
            boolean showDebug = event.isDebugMode();
            if (isVerboseEnabled(showDebug)) {
                logTestsByReason(selectionResult.getSelectedTestsByReason(), "Selected", showDebug);
                logTestsByReason(selectionResult.getNotSelectedTestsByReason(), "Not selected", showDebug);
            }
            if (showDebug) {
                Optional<SelectionResult.SelectionDebugData> selectionDebugData = selectionResult.getDebugData();
                if (selectionDebugData.isPresent()) {
                    logSelectionDebugData(selectionDebugData.get(), selectionResult.getDurationsByTestId());
                    // The event is recorded before asking for the report file, so the path logged
                    // reflects a writer that has seen this selection.
                    reportWriter.record(event);
                    reportWriter.getReportFile().ifPresent(
                        path -> logInfo("Predictive Test Selection usage report is written to {}", path.toAbsolutePath())
                    );
                } else {
                    logInfo("Predictive Test Selection was run in the debug mode, but no debug data was collected. " +
                        "This happens when the single requested test class matches the must-run criteria.");
                }
            }
        } else {
            // A null selection result means selection did not produce one; the reason text falls
            // back to an empty string when no error type is set, and the failure is passed as an
            // extra trailing argument only when stack traces are shown.
            logWarn(
                "Predictive Test Selection selected all test classes due to: {}",
                () -> arguments(Optional.ofNullable(event.getErrorType()).map(SelectionErrorType::getDescription).orElse(""), showStackTraces ? event.getFailure() : null)
            );
        }

        // Trace messages carried by the event are logged as warnings in every branch, whether
        // selection succeeded or not.
        if (isWarnEnabled()) {
            event.getTraceMessages().forEach(message -> logWarn(message));
        }
    }

    /**
     * Returns a fragment that ends in a space so it sits directly before "(saving", e.g. "selected
     * with profile 'fast' (saving". An empty string keeps the message as "selected (saving".
     */
    private static String describeSelectionMode(
        PredictiveTestSelectionService.SelectionMode selectionMode,
        Optional<PredictiveTestSelectionService.SelectionProfile> selectionProfile
    ) {
        switch (selectionMode) {
            case REMAINING_TESTS:
                return "in 'remaining tests' mode ";
            case RELEVANT_TESTS:
                // In relevant-tests mode the profile is optional; without one the mode adds
                // nothing to the summary.
                return selectionProfile
                    .map(PredictiveTestSelectionService.SelectionProfile::getDisplayName)
                    .map(profileName -> "with profile '" + profileName + "' ")
                    .orElse("");
            default:
                return "";
        }
    }

    private void logTestsByReason(
        Map<? extends SelectionResult.SelectionReason, Set<TestIdentifier>> testsByReason,
        String category,
        boolean ptsInspectionEnabled
    ) {
        // Each reason becomes one log line; sorting by set size puts the largest groups first.
        testsByReason.entrySet().stream()
            .sorted(testCountComparator)
            .forEach(eventsForReason ->
                logReasonGroup(category, ptsInspectionEnabled, eventsForReason.getKey(), eventsForReason.getValue())
            );
    }

    private void logReasonGroup(
        String category,
        boolean ptsInspectionEnabled,
        SelectionResult.SelectionReason reason,
        Set<TestIdentifier> testIds
    ) {
        // Only the last segment of each identifier is shown, so tests sharing a last segment
        // appear identical in the list.
        Stream<String> stream = testIds.stream().map(TestIdentifier::getLastSegment);
        int desiredLimit = 10;
        String formattedTestNames;
        // Without detailed logging, only the first names are listed and the rest is counted.
        if (isDetailedEnabled(ptsInspectionEnabled) || testIds.size() <= desiredLimit) {
            formattedTestNames = stream.sorted().collect(Collectors.joining(", "));
        } else {
            formattedTestNames = stream
                .limit(desiredLimit)
                .collect(Collectors.joining(", ")) + " (" + (testIds.size() - desiredLimit) + " more)";
        }
        // Inspection mode raises the group lines to info; otherwise they appear only at debug
        // level.
        if (ptsInspectionEnabled) {
            logInfo(
                "{}: {} ({}x) - {}",
                () -> arguments(category, reason.getDescription(), testIds.size(), formattedTestNames)
            );
        } else {
            logDebug(
                "{}: {} ({}x) - {}",
                () -> arguments(category, reason.getDescription(), testIds.size(), formattedTestNames)
            );
        }
    }

    private void logSelectionDebugData(
        SelectionResult.SelectionDebugData selectionDebugData,
        Map<TestIdentifier, Duration> durationsByTestId
    ) {
        // Header lines give the request id, its duration and the inference data hash before the
        // per-test scores follow.
        logInfo(
            "Predictive Test Selection request with ID {} took {}",
            selectionDebugData.getRequestId(),
            DurationFormatter.format(selectionDebugData.getSelectionDuration())
        );
        logInfo("Current inference data hash: {}", selectionDebugData.getInferenceDataHash());
        logInfo("Prediction results for requested test containers:");
        // A test absent from durationsByTestId makes get return null, which is handed to the
        // two-argument DurationFormatter.format together with "n/a".
        selectionDebugData.getSelectionDebugData().forEach(
            (testId, modelScore) -> logInfo(
                "\t{}: score={}, modelFeatures={}, estimatedDuration={}",
                testId.getLastSegment(),
                modelScore.getRelevanceScore(),
                formatModelFeatures(modelScore.getModelFeatureScores()),
                DurationFormatter.format(durationsByTestId.get(testId), "n/a")
            )
        );
        // File changes are grouped by kind (source, dependency, config, resource), each with
        // added, changed and deleted entries.
        logChanges("source", selectionDebugData.getInputChanges().getSourceChanges());
        logChanges("dependency", selectionDebugData.getInputChanges().getDependencyChanges());
        logChanges("config", selectionDebugData.getInputChanges().getConfigChanges());
        logChanges("resource", selectionDebugData.getInputChanges().getResourceChanges());
        // Build, external and workspace inputs are plain sets of paths, so they are all reported
        // as updated without an added or deleted split.
        logUpdatedChanges("build input", selectionDebugData.getInputChanges().getBuildInputChanges());
        logUpdatedChanges("external input", selectionDebugData.getInputChanges().getExternalInputChanges());
        logUpdatedChanges("workspace input", selectionDebugData.getInputChanges().getWorkspaceInputChanges());
    }

    /**
     * Sorting by feature name keeps output stable across runs; e.g. {b=0.5, a=1.0} becomes
     * "[a=1.0, b=0.5]", and an empty map becomes "[]".
     */
    private static String formatModelFeatures(Map<String, Float> modelFeatureValues) {
        String modelFeaturesString = modelFeatureValues.entrySet()
            .stream()
            .sorted(Map.Entry.comparingByKey())
            .map(entry -> entry.getKey() + "=" + entry.getValue())
            .collect(Collectors.joining(", "));
        return "[" + modelFeaturesString + "]";
    }

    private void logChanges(String category, InputChanges.FileChanges changes) {
        // Empty categories are skipped entirely, including their header line.
        if (!changes.isEmpty()) {
            logInfo("Captured {} changes:", category);
            // Each list is sorted on its own, so all added paths are printed before any changed or
            // deleted ones.
            changes.getAdded().stream().sorted().forEach(path -> logInfo("\t{} [ADDED]", path));
            changes.getChanged().stream().sorted().forEach(path -> logInfo("\t{} [CHANGED]", path));
            changes.getDeleted().stream().sorted().forEach(path -> logInfo("\t{} [DELETED]", path));
        }
    }

    private void logUpdatedChanges(String category, Set<String> changes) {
        if (!changes.isEmpty()) {
            logInfo("Captured {} changes:", category);
            // Paths are sorted for deterministic output and each is tagged UPDATED.
            changes.stream().sorted().forEach(path -> logInfo("\t{} [UPDATED]", path));
        }
    }

    /**
     * Reason groups are listed at debug level, or at info level when inspection is requested.
     */
    private boolean isVerboseEnabled(boolean ptsInspectionEnabled) {
        return isDebugEnabled() || (ptsInspectionEnabled && isInfoEnabled());
    }

    /**
     * Full, sorted name lists are produced at trace level, or at debug level when inspection is
     * requested.
     */
    private boolean isDetailedEnabled(boolean ptsInspectionEnabled) {
        return isTraceEnabled() || (ptsInspectionEnabled && isDebugEnabled());
    }

    @Override
    public void onPartitioned(TestPartitioningEvent event) {
        logDebug("Partitioned test set into {} partitions", () -> arguments(event.getPartitionCount()));
    }

    @Override
    public void onSessionOpened(SessionOpenedEvent event) {
        logDebug("Session {} opened on {}", () -> arguments(event.getSession().getId(), event.getSession().getAgent().getDisplayName()));
    }

    @Override
    public void onPartitionStarted(PartitionExecution execution, PartitionStartEvent partition) {
        logDebug("Partition {} started on {}", () -> arguments(execution.getPartitionIndex(), execution.getAgent().getDisplayName()));
    }

    @Override
    public void onPartitionFinished(PartitionExecution execution, TestExecutionResult event) {
        TestExecutionResult.OutcomeKind result = event.getOutcome();
        int partitionIndex = execution.getPartitionIndex();
        String executorName = execution.getAgent().getDisplayName();
        // PASSED and NOT_PASSED share one message and differ only in the computed passed flag. A
        // status not listed falls through the switch without logging.
        switch (result.getStatus()) {
            case PASSED:
            case NOT_PASSED:
                logDebug("Partition {} finished on {} (passed = {}, retries = {})", () -> arguments(partitionIndex, executorName, result.getStatus() == TestExecutionResult.OutcomeKind.Status.PASSED, result.getRetries()));
                break;
            case INCOMPLETE:
                logDebug("Partition {} incomplete due to {} disconnecting unexpectedly", () -> arguments(partitionIndex, executorName));
                break;
            case CANCELLED:
                // The third argument has no placeholder; it carries the failure, or null when
                // stack traces are hidden, as a trailing argument for the subclass's logDebug.
                logDebug("Partition {} cancelled on {}", () -> arguments(partitionIndex, executorName, stackTraceOf(result)));
                break;
            case FAILURE:
            case ERROR:
                logDebug("Partition {} failed on {}", () -> arguments(partitionIndex, executorName, stackTraceOf(result)));
                break;
        }
    }

    /**
     * Gates the failure on showStackTraces so every call site stays consistent.
     */
    private Throwable stackTraceOf(TestExecutionResult.OutcomeKind result) {
        return showStackTraces ? result.getFailure() : null;
    }

    @Override
    public void onSessionEnded(SessionClosedEvent event) {
        SessionId openedSessionId = event.getSessionId();
        AgentDescriptor agent = event.getSession().getAgent();
        switch (event.getOutcome()) {
            case COMPLETE:
                logDebug("Session {} closed on {}", () -> arguments(openedSessionId, agent.getDisplayName()));
                break;
            case INCOMPLETE:
                // An unexpected disconnect warns only when tests were affected; with zero affected
                // tests it is demoted to debug.
                if (event.getAffectedTestCount() > 0) {
                    logWarn("Session {} incomplete due to {} disconnecting unexpectedly. Affected tests will be rescheduled.", () -> arguments(openedSessionId, agent.getDisplayName()));
                } else {
                    logDebug("Session {} incomplete due to {} disconnecting unexpectedly; no tests affected.", () -> arguments(openedSessionId, agent.getDisplayName()));
                }
                break;
            case CANCELLED:
                logDebug("Session {} cancelled on {}", () -> arguments(openedSessionId, agent.getDisplayName()));
                break;
            case ERROR:
                logDebug("Session {} failed on {}", () -> arguments(openedSessionId, agent.getDisplayName()));
                break;
        }
    }

    @Override
    public void onServerReconnected(URI server, long failedAttempts) {
        // Zero failed attempts means the connection succeeded at once, so nothing is logged; e.g.
        // 3 gives "after 3 failed attempts".
        if (failedAttempts > 0) {
            logInfo(
                "Successfully connected to Develocity server at {} after {} failed {}.",
                () -> arguments(server, failedAttempts, Pluralizer.pluralize(failedAttempts, "attempt", "attempts"))
            );
        }
    }

    @Override
    public void onConnectionAttempt(URI server,
                                    long attemptNumber,
                                    Result<HttpResponse, Throwable> attemptResult) {
        // The first callback handles an HTTP response, logging its status code; the second handles
        // a thrown exception.
        attemptResult.handle(
            response -> logWarn(
                "Connection attempt #{} to Develocity server at {} failed with response status {}.",
                () -> arguments(attemptNumber, server, response.getStatusCode())
            ),
            exception -> {
                // With stack traces or debug enabled, the whole exception travels as a trailing
                // argument; otherwise its message and class name are placed inline in the text.
                if (showStackTraces || isDebugEnabled()) {
                    logWarn(
                        "Connection attempt #{} to Develocity server at {} failed.",
                        () -> arguments(attemptNumber, server, exception)
                    );
                } else {
                    logWarn(
                        "Connection attempt #{} to Develocity server at {} failed: {} ({}).",
                        () -> arguments(attemptNumber, server, exception.getMessage(), exception.getClass().getName())
                    );
                }
            }
        );
    }

    @Override
    public void onConnectionLost(URI server) {
        // Uses the varargs overload directly because the only argument is already computed.
        logWarn("Connection to Develocity server at {} was closed unexpectedly; will attempt to reconnect.", server);
    }

    @Override
    public void onExecutorAssigned(ExecutorEvent event) {
        logDebug("Executor assigned: {}", () -> arguments(event.getExecutor().getName()));
    }

    @Override
    public void onAgentShuttingDown(AbortEventFactory event) {
        // The supplier reads the agent and reason only when debug is enabled.
        logDebug(
            "Agent {} on {} is shutting down (reason: {}) and will be released after the current partition.",
            () -> {
                AgentDescriptor agent = event.getAgent();
                String reason = event.getReason();
                return arguments(agent.getName(), agent.getHost(), reason);
            }
        );
    }

    @Override
    public void onExecutorReleased(ExecutorEvent event) {
        logDebug("Executor released: {}", () -> arguments(event.getExecutor().getName()));
    }

    @Override
    public void onExecutorEnqueueFailed(ExecutorEnqueueFailedEvent event) {
        // Uses the varargs overload, so the stack trace string is built before the level check
        // inside the subclass.
        logWarn(
            "Remote test executor {} could not be enqueued at {}\nReason: {}\n{}",
            event.getExecutor(),
            event.getLocation(),
            event.getReason(),
            formatStackTrace(event.getStackTrace())
        );
    }

    /**
     * Produces a "Stacktrace:" header followed by one line per frame, each indented three spaces
     * and ending in a newline; an empty array yields only the header.
     */
    private static String formatStackTrace(StackTraceElement[] stackTraceElements) {
        StringBuilder sb = new StringBuilder("Stacktrace:\n");
        for (StackTraceElement element : stackTraceElements) {
            sb.append("   ").append(element.toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns the varargs array unchanged, which lets the Supplier lambdas above build their
     * Object[] with a short call.
     */
    public static Object[] arguments(Object... arguments) {
        return arguments;
    }

    /**
     * Delegates to the report writer, which receives selection events through record during
     * onPredictiveSelection.
     */
    public void writeReport() {
        reportWriter.writeReport();
    }
}
