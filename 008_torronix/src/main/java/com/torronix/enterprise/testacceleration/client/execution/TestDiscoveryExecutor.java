/*
 * Works out the test plan for the selected classes and passes it to the next handler. A usable
 * cached result skips launching a discovery session. Otherwise a discovery session runs, and its
 * result is checked for failures and conflicting local/remote restrictions before it is cached.
 * Depending on the filtering rule, that session is then either reused by the next handler or
 * closed. Discovery start, completion and failure are all reported to the listener, and failures
 * are thrown as TestAccelerationException.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.util.Numbers;
import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testdistribution.launcher.SessionLauncher;
import com.torronix.enterprise.testdistribution.launcher.SessionListener;
import com.torronix.enterprise.testdistribution.launcher.SessionOptions;
import com.torronix.enterprise.testdistribution.launcher.TestDiscoveryResult;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SerializedFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlanEntry;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequirement;

import java.io.Serializable;
import java.time.Clock;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Discovers the tests to run, reusing cached discovery results where possible,
 * and hands the discovered test plan on to the next handler.
 */
public final class TestDiscoveryExecutor implements ExecutionHandler {

    private final SessionLauncher launcher;
    private final ExecutionListener listener;
    private final Clock clock;
    /**
     * This factory turns the serialized discovery failure back into a throwable for the exception
     * cause.
     */
    private final SerializedFailure.FailureFactory throwableFactory;
    private final ExecutionHandler next;

    public TestDiscoveryExecutor(SessionLauncher launcher,
                                 ExecutionListener listener,
                                 Clock clock,
                                 SerializedFailure.FailureFactory throwableFactory,
                                 ExecutionHandler next) {
        this.launcher = launcher;
        this.listener = listener;
        this.clock = clock;
        this.throwableFactory = throwableFactory;
        this.next = next;
    }

    @Override
    public void handle(ExecutionContext context) throws InterruptedException {
        ExecutionTimeRequest request = context.request();
        TestRunConfig ptsConfig = request.testRunConfig();

        // When a selection error is present, a no-op cache is used, and createCacheKey also yields
        // no key.
        DiscoveryCache discoveryResultsCacheService = selectDiscoveryCache(ptsConfig);
        DiscoverTestsMessage discoverTestsCommand = request.discoverTestsMessage();

        Set<String> selectedTestClasses = discoverTestsCommand.getSelectedClassNames();
        // An empty class selection skips discovery entirely, and the next handler is never called.
        if (!selectedTestClasses.isEmpty()) {
            listener.onDiscoveryStarted(DiscoveryStartedEvent.of(clock.instant(), selectedTestClasses));

            Optional<DiscoveryCacheKey> discoveryCacheKey = createCacheKey(ptsConfig, discoverTestsCommand);

            // With no key, lookup is skipped and discovery always runs.
            Optional<TestDiscoveryResult> testDiscoveryResult = discoveryCacheKey.flatMap(discoveryResultsCacheService::loadDiscoveryResult);

            // A cached plan that records a failure counts as a miss, so discovery is retried
            // instead of the cached failure being reused.
            if (testDiscoveryResult.isPresent() && isSuccessful(testDiscoveryResult.get())) {
                TestDiscoveryResult discoveryResult = testDiscoveryResult.get();
                listener.onDiscoveryCompleted(DiscoveryCompletedEvent.of(clock.instant(), discoveryResult.getTestPlan()));
                // A cache hit has no discovery session to pass on, so the next handler gets none.
                runTests(context, request, Optional.empty(), discoveryResult);
            } else {
                discoverAndRun(context, request, discoveryResultsCacheService, discoverTestsCommand, discoveryCacheKey);
            }
        }
    }

    private static boolean isSuccessful(TestDiscoveryResult discoveryResult) {
        return discoveryResult.getTestPlan().getFailure() == null;
    }

    private void discoverAndRun(ExecutionContext context, ExecutionTimeRequest request, DiscoveryCache discoveryResultsCacheService, DiscoverTestsMessage discoverTestsCommand, Optional<DiscoveryCacheKey> discoveryCacheKey) throws InterruptedException {
        // The session closes only when this try block exits, which is after runTests and the next
        // handler have returned.
        try (SessionLauncher.Session session = startSession(request)) {
            TestDiscoveryResult testDiscoveryResult = session.discover(discoverTestsCommand);
            TestPlan testPlan = testDiscoveryResult.getTestPlan();

            // Checking comes before storing, so failing or conflicting plans are never cached.
            checkForFailures(testPlan);

            discoveryCacheKey.ifPresent(key -> discoveryResultsCacheService.storeDiscoveryResult(key, testDiscoveryResult));

            listener.onDiscoveryCompleted(DiscoveryCompletedEvent.of(clock.instant(), testPlan));

            runTests(context, request, Optional.of(session), testDiscoveryResult);
        }
    }

    private static Optional<DiscoveryCacheKey> createCacheKey(TestRunConfig ptsConfig, DiscoverTestsMessage discoverTestsCommand) {
        if (ptsConfig.selectionError().isPresent()) {
            return Optional.empty();
        }

        // The key comes from the target inputs' fingerprint; when those inputs are absent, there
        // is no key and nothing is cached.
        return ptsConfig.targetInputs().get().map(inputs -> inputs.getFingerprints().getInputFingerprint()).map(fingerprint ->
            DiscoveryCacheKey.of(fingerprint, discoverTestsCommand)
        );
    }

    private static DiscoveryCache selectDiscoveryCache(TestRunConfig ptsConfig) {
        return ptsConfig.selectionError()
                .map(errorType -> DiscoveryCache.NO_OP)
                .orElseGet(() -> new DiscoveryResultsCache(ptsConfig.cacheDirectory(), ptsConfig.maxCacheEntries()));
    }

    /**
     * A plan without tests ends the run here without calling the next handler.
     */
    private void runTests(ExecutionContext context, ExecutionTimeRequest request, Optional<SessionLauncher.Session> session, TestDiscoveryResult testDiscoveryResult) throws InterruptedException {
        TestPlan testPlan = testDiscoveryResult.getTestPlan();

        if (testPlan.hasTests()) {
            // When filtering is required, the discovery session is closed and null is passed on;
            // otherwise it is handed over for reuse.
            session
                .filter(s -> requiresJavaExecFiltering(request))
                .ifPresent(SessionLauncher.Session::close);

            ExecutionContext nextContext = context.withTestPlan(testPlan)
                    .withMustRunTests(testDiscoveryResult.getMustRunTests())
                    .withSession(requiresJavaExecFiltering(request) ? null : session.orElse(null));

            next.handle(nextContext);
        }
    }

    private void checkForFailures(TestPlan testPlan) {
        SerializedFailure failure = testPlan.getFailure();

        if (failure != null) {
            // Completion is reported with the failure before throwing, so the listener sees the
            // discovery end either way.
            listener.onDiscoveryCompleted(DiscoveryCompletedEvent.of(clock.instant(), failure));
            throw new TestAccelerationException("Test discovery failed", failure.convert(throwableFactory));
        }

        verifyNoConflictingRestrictions(testPlan);
    }

    /**
     * The first plan entry that needs both local-only and remote-only execution fails the whole
     * discovery.
     */
    private void verifyNoConflictingRestrictions(TestPlan testPlan) {
        testPlan.getTestPlans()
            .stream()
            .map(TestPlanEntry::getTestRequirements)
            .filter(reqs -> reqs.contains(TestRequirement.LOCAL_EXECUTION) && reqs.contains(TestRequirement.REMOTE_EXECUTION))
            .findFirst()
            .ifPresent(x -> {
                TestAccelerationException exception = new TestAccelerationException("Local- and remote-only restrictions cannot be used on the same class.");
                listener.onDiscoveryCompleted(DiscoveryCompletedEvent.of(clock.instant(), SerializedFailure.from(exception)));
                throw exception;
            });
    }

    private SessionLauncher.Session startSession(ExecutionTimeRequest request) throws InterruptedException {
        ForkOptions options = request.javaExecOptions();

        // When filtering is required, filter options are removed from the discovery fork's
        // arguments.
        if (requiresJavaExecFiltering(request)) {
            options = options.withArgs(
                options.getArgs()
                    .stream()
                    .filter(s -> !ForkOptions.isFilterOption(s))
                    .collect(Collectors.toList())
            );
        }

        return launcher.launch(
            SessionId.DISCOVERY_SESSION_ID,
            options,
            (SessionListener & Serializable) m -> listener.onSessionMessage(m, null),
            SessionOptions.DEFAULT
        );
    }

    /**
     * Filtering is required only when it is enabled and, by Numbers.isEqual, the worker count is
     * not 0.
     */
    private static boolean requiresJavaExecFiltering(ExecutionTimeRequest request) {
        return request.javaExecOptions().isFilteringEnabled() && !Numbers.isEqual(request.executionOptions().workerCount(), 0);
    }

}
