/*
 * Runs the example project's Test tasks through the plugin's test distribution with no local
 * executors, against a broker started by BrokerStub. Each test checks two things: the outcomes a
 * TestListener collects, and, in the first test, the events of the written scan. applyPlugin gives
 * every test a fresh build with the plugin applied and "test" registered. distributedTestTask must
 * run before runTask so the distribution settings and the listener are in place when the task
 * executes.
 */
package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.scan.eventmodel.TestFinished_1_1;
import com.torronix.scan.eventmodel.TestStarted_1_3;
import com.torronix.scan.eventmodel.test.TestExecutorAssigned_1_0;
import com.torronix.scan.eventmodel.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.eventmodel.testdistribution.RemoteTestExecutorsRequested_1_0;
import com.torronix.scan.eventmodel.testdistribution.TestDistributionConfiguration_1_0;
import com.torronix.stub.broker.BrokerStub;
import com.torronix.stubs.scanserver.ScanServer;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.gradle.api.GradleException;
import org.gradle.api.InvalidUserDataException;
import org.gradle.api.tasks.testing.Test;
import org.gradle.api.tasks.testing.TestDescriptor;
import org.gradle.api.tasks.testing.TestListener;
import org.gradle.api.tasks.testing.TestResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import ratpack.server.RatpackServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Applies to each test method and lifecycle method of the class.
 */
@Timeout(120)
class TestAccelerationTest {

    @TempDir
    File dir;

    private GradleBuildExample build;

    private DevelocityConfiguration develocity;

    /**
     * A thread-safe list that the listener in distributedTestTask appends to while the task runs.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @BeforeEach
    void applyPlugin() {
        build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
        develocity = build.applyPlugin();
        build.registerTests("test");
    }

    /**
     * The example's Test task with testDistribution { enabled = true; maxLocalExecutors = 0 }: each
     * test's outcome with the suite it ran in.
     */
    private void distributedTestTask(String name) {
        Test test = (Test) build.rootProject.getTasks().getByName(name);
        test.getExtensions().getByType(DevelocityTestConfiguration.class).testDistribution(distribution -> {
            distribution.getEnabled().set(true);
            // With zero local executors, every test must run on a remote executor, and the last
            // test shows that is refused without a server.
            distribution.getMaxLocalExecutors().set(0);
        });
        test.addTestListener(new TestListener() {
            @Override
            public void beforeSuite(TestDescriptor suite) {
            }

            @Override
            public void afterSuite(TestDescriptor suite, TestResult result) {
            }

            @Override
            public void beforeTest(TestDescriptor test) {
            }

            @Override
            public void afterTest(TestDescriptor test, TestResult result) {
                // The grandparent of a test is the executor suite, so a result reads like
                // "greetsByName SUCCESS in Remote Test Executor ...".
                results.add(test.getName() + " " + result.getResultType() + " in " + test.getParent().getParent().getName());
            }
        });
    }

    @org.junit.jupiter.api.Test
    void theTasksTestsRunOnTheBrokersAgentAndAFailingTestFailsTheTask() throws Exception {
        // The broker binds a free port and keeps its files under the temp directory; it is stopped
        // in finally even when the assertions inside fail.
        RatpackServer broker = BrokerStub.start(0, dir.toPath().resolve("broker"));
        File scans = new File(dir, "server");
        try (ScanServer scanServer = new ScanServer(0, scans.toPath())) {
            // The scan goes to the Develocity server, the tests to the distribution block's own broker.
            develocity.getServer().set(scanServer.baseUrl());
            distributedTestTask("test");
            build.rootProject.getTasks().getByName("test").getExtensions().getByType(DevelocityTestConfiguration.class)
                .getTestDistribution().getServer().set(URI.create("http://localhost:" + broker.getBindPort()));
            GradleException failure = assertThrows(GradleException.class, () -> build.runTask("test"));
            assertTrue(failure.getMessage().contains("failing tests"), failure.getMessage());
            // Finishing with the failure writes the scan into the scans directory read below.
            build.finish(failure);
        } finally {
            broker.stop();
        }
        assertEquals(3, results.size(), results.toString());
        assertTrue(results.stream().allMatch(result -> result.contains(" in Remote Test Executor ")), results.toString());
        assertTrue(results.stream().anyMatch(result -> result.startsWith("greetsByName SUCCESS")), results.toString());
        assertTrue(results.stream().anyMatch(result -> result.startsWith("greetsInFrench FAILURE")), results.toString());

        // The scan: the agent's suite with its executor, and the three tests on that executor with their outcomes.
        List<Object> events = GradleBuildExample.scanEvents(scans.listFiles((d, name) -> name.endsWith(".scan"))[0]);
        List<TestStarted_1_3> started = events.stream().filter(TestStarted_1_3.class::isInstance).map(TestStarted_1_3.class::cast).collect(Collectors.toList());
        TestStarted_1_3 executor = started.stream().filter(e -> e.name.startsWith("Remote Test Executor ")).findFirst().orElseThrow(() -> new AssertionError(started));
        // failed is checked before skipped, so a test marked both counts as FAILURE.
        Map<Long, String> outcomes = events.stream().filter(TestFinished_1_1.class::isInstance).map(TestFinished_1_1.class::cast)
            .collect(Collectors.toMap(e -> e.id, e -> e.failed ? "FAILURE" : e.skipped ? "SKIPPED" : "SUCCESS"));
        // Only non-suite start events are joined with their outcomes. Sorting makes the comparison
        // independent of run order.
        List<String> tests = started.stream().filter(e -> !e.suite).map(e -> e.name + " " + outcomes.get(e.id) + " on " + e.executor).sorted().collect(Collectors.toList());
        assertTrue(executor.executor != null, executor.toString());
        assertEquals(List.of("greetsByName SUCCESS on " + executor.executor, "greetsInFrench FAILURE on " + executor.executor, "greetsInKlingon SKIPPED on " + executor.executor), tests);

        // The task's distribution as configured, the executor it asked for, and the class on the remote executor assigned to the task.
        TestDistributionConfiguration_1_0 configuration = events.stream().filter(TestDistributionConfiguration_1_0.class::isInstance).map(TestDistributionConfiguration_1_0.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // The configuration event names the same task as the executor suite, with
        // maxLocalExecutors 0.
        assertEquals(List.of(executor.task, 0), List.of(configuration.task, configuration.maxLocalExecutors), configuration.toString());
        // At least one request event asked for exactly one compatible executor.
        assertTrue(events.stream().anyMatch(e -> e instanceof RemoteTestExecutorsRequested_1_0 && ((RemoteTestExecutorsRequested_1_0) e).compatibleExecutors == 1), events.toString());
        TestExecutorAssigned_1_0 assigned = events.stream().filter(TestExecutorAssigned_1_0.class::isInstance).map(TestExecutorAssigned_1_0.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        assertEquals(List.of(executor.task, executor.executor, true), List.of(assigned.task, assigned.id, assigned.remote), assigned.toString());
        // The test class is the suite whose name equals its class name.
        TestStarted_1_3 testClass = started.stream().filter(e -> e.suite && e.name.equals(e.className)).findFirst().orElseThrow(() -> new AssertionError(started));
        assertEquals(List.of(executor.executor, ExecutorRestriction_1.NONE, TestExecutorAssignmentReason_1.DEFAULT),
            List.of(testClass.executor, testClass.executorRestriction, testClass.executorAssignmentReason), testClass.toString());
    }

    /**
     * The agent runs each partition on freshly loaded classes, so the flaky test fails on every
     * run there: it is run twice again, its retried attempts reported as skipped.
     */
    @org.junit.jupiter.api.Test
    void theFailedTestsOfADistributedRunAreRunAgainUpToMaxRetries() throws Exception {
        build.registerFlakyTests("flakyTest", 2, false);
        RatpackServer broker = BrokerStub.start(0, dir.toPath().resolve("broker"));
        try {
            // No distribution server is set here, so the broker is reached through the Develocity
            // server URL.
            develocity.getServer().set("http://localhost:" + broker.getBindPort());
            distributedTestTask("flakyTest");
            // The flaky test fails on every remote run, so the task still fails after the retries.
            assertThrows(GradleException.class, () -> build.runTask("flakyTest"));
        } finally {
            broker.stop();
        }
        // The " in ..." suffix is cut off, leaving name and outcome in the order they were
        // reported.
        assertEquals(List.of("failsOnce SKIPPED", "failsOnce SKIPPED", "failsOnce FAILURE"),
            results.stream().filter(result -> result.startsWith("failsOnce ")).map(result -> result.substring(0, result.indexOf(" in "))).collect(Collectors.toList()));
    }

    @org.junit.jupiter.api.Test
    void distributionWithoutAServerIsRefused() {
        distributedTestTask("test");
        // Neither a Develocity server nor a distribution server is configured.
        GradleException failure = assertThrows(GradleException.class, () -> build.runTask("test"));
        Throwable cause = failure;
        // The cause chain is walked because the InvalidUserDataException may be wrapped several
        // levels deep.
        while (cause != null && !(cause instanceof InvalidUserDataException)) {
            cause = cause.getCause();
        }
        assertTrue(cause != null && cause.getMessage().contains("requires a Develocity server"), failure.toString());
        // The refusal comes before any test reports a result.
        assertTrue(results.isEmpty(), results.toString());
    }
}
