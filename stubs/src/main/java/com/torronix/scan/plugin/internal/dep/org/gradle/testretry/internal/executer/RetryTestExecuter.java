/*
 * Stands in for the Gradle test-retry plugin's test executer, which the plugin calls under its
 * relocated name; that plugin is served by no registry here. It wraps the task's executer: the
 * tests that failed are run again, up to maxRetries times, and the task's test listeners see one
 * run. A failed attempt that is retried is reported as skipped, without its failure, unless failOnPassedAfterRetry is
 * set: then every failure stays, and the task fails even when the test passed on a retry.
 */
package com.torronix.scan.plugin.internal.dep.org.gradle.testretry.internal.executer;

import com.torronix.scan.plugin.internal.dep.org.gradle.testretry.internal.config.TestRetryTaskExtensionAccessor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gradle.api.GradleException;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.internal.tasks.testing.filter.DefaultTestFilter;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.tasks.testing.Test;
import org.gradle.api.tasks.testing.TestFailure;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.gradle.api.tasks.testing.TestResult;
import org.gradle.internal.reflect.Instantiator;

public final class RetryTestExecuter implements TestExecuter<JvmTestExecutionSpec> {

    private final TestRetryTaskExtensionAccessor extension;
    private final TestExecuter<JvmTestExecutionSpec> delegate;
    private final Set<String> nonRetriedFailures = new LinkedHashSet<>();

    public RetryTestExecuter(Test task, TestRetryTaskExtensionAccessor extension, TestExecuter<JvmTestExecutionSpec> delegate,
                             Instantiator instantiator, ObjectFactory objects, Set<File> testClassesDirs, Set<File> classpath) {
        this.extension = extension;
        this.delegate = delegate;
    }

    @Override
    public void execute(JvmTestExecutionSpec spec, TestResultProcessor processor) {
        int maxRetries = extension.getMaxRetries();
        int maxFailures = extension.getMaxFailures();
        boolean keepFailures = extension.getFailOnPassedAfterRetry();
        RoundProcessor round = new RoundProcessor(processor);
        JvmTestExecutionSpec roundSpec = spec;
        for (int retry = 0; ; retry++) {
            round.start(retry < maxRetries && !keepFailures);
            delegate.execute(roundSpec, round);
            List<String[]> failed = round.failedTests();
            boolean tooMany = maxFailures > 0 && failed.size() > maxFailures;
            if (failed.isEmpty() || retry >= maxRetries || tooMany) {
                // Failures reported as skipped in this round get no further run: they fail the task.
                nonRetriedFailures.addAll(round.maskedFailures());
                break;
            }
            DefaultTestFilter filter = new DefaultTestFilter();
            failed.forEach(test -> filter.includeTest(test[0], test[1]));
            roundSpec = spec.copyWithTestFramework(spec.getTestFramework().copyWithFilters(filter));
        }
        round.finish();
    }

    @Override
    public void stopNow() {
        delegate.stopNow();
    }

    /**
     * Fails when a test failure was reported as a retried attempt but no retry followed.
     */
    public void failWithNonRetriedTestsIfAny() {
        if (!nonRetriedFailures.isEmpty()) {
            throw new GradleException("Some tests failed and were not retried: " + String.join(", ", nonRetriedFailures));
        }
    }

    /**
     * Passes one round's events on. The root suite starts once and completes after the last round;
     * a failed test is completed as skipped when a retry may follow.
     */
    private static final class RoundProcessor implements TestResultProcessor {
        private final TestResultProcessor target;
        private final Map<Object, TestDescriptorInternal> tests = new HashMap<>();
        private final Map<Object, String[]> failed = new LinkedHashMap<>();
        private final Map<Object, List<TestFailure>> failures = new HashMap<>();
        private final List<String> masked = new ArrayList<>();
        private Object rootId;
        private Object rootInRound;
        private TestCompleteEvent rootCompletion;
        private boolean maskFailures;

        RoundProcessor(TestResultProcessor target) {
            this.target = target;
        }

        void start(boolean maskFailures) {
            this.maskFailures = maskFailures;
            failed.clear();
            masked.clear();
            rootInRound = null;
        }

        @Override
        public void started(TestDescriptorInternal test, TestStartEvent event) {
            if (event.getParentId() == null) {
                rootInRound = test.getId();
                if (rootId != null) {
                    return;
                }
                rootId = test.getId();
            } else if (event.getParentId().equals(rootInRound) && !rootId.equals(rootInRound)) {
                event = new TestStartEvent(event.getStartTime(), rootId);
            }
            tests.put(test.getId(), test);
            target.started(test, event);
        }

        @Override
        public void completed(Object testId, TestCompleteEvent event) {
            if (testId.equals(rootInRound)) {
                rootCompletion = event;
                return;
            }
            String[] failedTest = failed.get(testId);
            List<TestFailure> testFailures = failures.remove(testId);
            if (failedTest != null && maskFailures) {
                masked.add(failedTest[0] + "." + failedTest[1]);
                event = new TestCompleteEvent(event.getEndTime(), TestResult.ResultType.SKIPPED);
            } else if (testFailures != null) {
                testFailures.forEach(failure -> target.failure(testId, failure));
            }
            target.completed(testId, event);
        }

        @Override
        public void output(Object testId, TestOutputEvent event) {
            target.output(testId.equals(rootInRound) ? rootId : testId, event);
        }

        @Override
        public void failure(Object testId, TestFailure failure) {
            TestDescriptorInternal test = tests.get(testId);
            if (test != null && !test.isComposite()) {
                // A test's failures are passed on when it completes, unless its attempt is retried.
                failed.put(testId, new String[]{test.getClassName(), test.getName()});
                failures.computeIfAbsent(testId, id -> new ArrayList<>()).add(failure);
                return;
            }
            target.failure(testId.equals(rootInRound) ? rootId : testId, failure);
        }

        List<String[]> failedTests() {
            return new ArrayList<>(failed.values());
        }

        List<String> maskedFailures() {
            return masked;
        }

        void finish() {
            if (rootId != null && rootCompletion != null) {
                target.completed(rootId, rootCompletion);
            }
        }
    }
}
