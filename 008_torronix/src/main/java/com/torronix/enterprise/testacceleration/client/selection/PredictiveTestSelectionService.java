/*
 * Declares the test selection call and its two option enums. create wraps the HTTP implementation
 * in a retrying one with RetryConfig's default budget. selectTests answers with either a
 * SelectionResult or a SelectionErrorType inside a Result, and may still throw the listed checked
 * exceptions. SelectionMode and SelectionProfile turn names into constants through Enum.valueOf.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.java.result.Result;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.time.Duration;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

/**
 * Asks the Predictive Test Selection server which tests of a test plan to run.
 */
public interface PredictiveTestSelectionService {

    /**
     * The HTTP client, with failed calls repeated while the default retry budget lasts.
     */
    static PredictiveTestSelectionService create(CloseableHttpClient httpClient, SelectionServerOptions serverOptions, ClientInfo clientInfo) {
        return new RetryingTestSelectionService(new HttpPredictiveTestSelectionService(httpClient, serverOptions, clientInfo), RetryConfig.DEFAULT);
    }

    Result<SelectionResult, SelectionErrorType> selectTests(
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
    ) throws IOException, ExecutionException, InterruptedException, TimeoutException;

    enum SelectionMode {
        RELEVANT_TESTS,
        REMAINING_TESTS;

        /**
         * The mode of the given name (e.g. a build's mode enum constant or its name).
         */
        public static SelectionMode of(Object mode) {
            // String.valueOf accepts any object whose text is a constant's name; the match is
            // exact and case-sensitive, so "relevant_tests" or a null mode, read as "null", throw
            // IllegalArgumentException.
            return valueOf(String.valueOf(mode));
        }
    }

    enum SelectionProfile {
        CONSERVATIVE,
        STANDARD,
        FAST;

        /**
         * The profile of the given name.
         */
        public static SelectionProfile of(String name) {
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException for null.
            return valueOf(name);
        }

        public String getDisplayName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
