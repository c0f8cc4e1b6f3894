/*
 * Wraps another PredictiveTestSelectionService and re-runs its selectTests through Failsafe when
 * an attempt fails in a way the TransientErrors policy treats as retryable. Each call builds a
 * retry policy from RetryConfig. The number of attempts is unlimited, but retrying stops once the
 * configured maximum duration is spent, with the configured delay between attempts. Each retry
 * logs a warning with the last failure's message, and all arguments reach the delegate unchanged.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.java.result.Result;
import com.torronix.enterprise.testdistribution.common.client.TransientErrors;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.Failsafe;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.RetryPolicy;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.event.ExecutionAttemptedEvent;

import java.io.IOException;
import java.time.Duration;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryingTestSelectionService implements PredictiveTestSelectionService {
    private static final Logger LOG = LoggerFactory.getLogger(RetryingTestSelectionService.class);

    /**
     * The service that does the real work; every attempt calls it with the same arguments.
     */
    private final PredictiveTestSelectionService delegate;
    private final RetryConfig retryConfig;

    RetryingTestSelectionService(PredictiveTestSelectionService delegate, RetryConfig retryConfig) {
        this.delegate = delegate;
        this.retryConfig = retryConfig;
    }

    @Override
    public Result<SelectionResult, SelectionErrorType> selectTests(
            BuildToolType buildToolType,
            String rootProjectName,
            String workUnitId,
            TestPlan originalTestPlans,
            TestTargetInputs testTargetInputs,
            Optional<Duration> requestTimeout,
            boolean mustSelectAllTests,
            Set<TestIdentifier> mustRunTests,
            boolean alwaysSelectFlakyTests,
            SelectionMode selectionMode,
            Optional<SelectionProfile> selectionProfile,
            boolean isDebugMode,
            Consumer<String> warningsConsumer,
            boolean isCodeCoverageRequired
    ) throws IOException, ExecutionException, InterruptedException, TimeoutException {
        // Failsafe.get runs the lambda and repeats it as the policy allows. Once the duration
        // budget is spent, Failsafe propagates the last failure instead of returning a result.
        return Failsafe.with(createRetryPolicy())
                .get(() -> delegate.selectTests(buildToolType,
                        rootProjectName,
                        workUnitId,
                        originalTestPlans,
                        testTargetInputs,
                        requestTimeout,
                        mustSelectAllTests,
                        mustRunTests,
                        alwaysSelectFlakyTests,
                        selectionMode,
                        selectionProfile,
                        isDebugMode,
                        warningsConsumer,
                        isCodeCoverageRequired
                ));
    }

    /**
     * Built on every call, so each selectTests call gets its own policy and its own duration
     * budget.
     */
    private RetryPolicy<Result<SelectionResult, SelectionErrorType>> createRetryPolicy() {
        return TransientErrors.<Result<SelectionResult, SelectionErrorType>>retryPolicyBuilder()
                .withMaxRetries(-1) // max retries are managed by retry maxDuration (timeout)
                .withMaxDuration(retryConfig.getMaxDuration())
                .withDelay(retryConfig.getDelay())
                .onRetry(RetryingTestSelectionService::logRetry)
                .build();
    }

    /**
     * Logs only the message, not the stack trace, so each retry stays on one line.
     */
    private static <T> void logRetry(ExecutionAttemptedEvent<T> event) {
        LOG.warn("Retrying Predictive Test Selection request, because: {}", event.getLastException().getMessage());
    }
}
