package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.stub.broker.BrokerStub;

import java.io.File;
import java.util.List;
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

@Timeout(120)
class TestAccelerationTest {

    @TempDir
    File dir;

    private GradleBuildExample build;

    private DevelocityConfiguration develocity;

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
                results.add(test.getName() + " " + result.getResultType() + " in " + test.getParent().getParent().getName());
            }
        });
    }

    @org.junit.jupiter.api.Test
    void theTasksTestsRunOnTheBrokersAgentAndAFailingTestFailsTheTask() throws Exception {
        RatpackServer broker = BrokerStub.start(0, dir.toPath().resolve("broker"));
        try {
            develocity.getServer().set("http://localhost:" + broker.getBindPort());
            distributedTestTask("test");
            GradleException failure = assertThrows(GradleException.class, () -> build.runTask("test"));
            assertTrue(failure.getMessage().contains("failing tests"), failure.getMessage());
        } finally {
            broker.stop();
        }
        assertEquals(3, results.size(), results.toString());
        assertTrue(results.stream().allMatch(result -> result.contains(" in Remote Test Executor ")), results.toString());
        assertTrue(results.stream().anyMatch(result -> result.startsWith("greetsByName SUCCESS")), results.toString());
        assertTrue(results.stream().anyMatch(result -> result.startsWith("greetsInFrench FAILURE")), results.toString());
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
            develocity.getServer().set("http://localhost:" + broker.getBindPort());
            distributedTestTask("flakyTest");
            assertThrows(GradleException.class, () -> build.runTask("flakyTest"));
        } finally {
            broker.stop();
        }
        assertEquals(List.of("failsOnce SKIPPED", "failsOnce SKIPPED", "failsOnce FAILURE"),
            results.stream().filter(result -> result.startsWith("failsOnce ")).map(result -> result.substring(0, result.indexOf(" in "))).collect(Collectors.toList()));
    }

    @org.junit.jupiter.api.Test
    void distributionWithoutAServerIsRefused() {
        distributedTestTask("test");
        GradleException failure = assertThrows(GradleException.class, () -> build.runTask("test"));
        Throwable cause = failure;
        while (cause != null && !(cause instanceof InvalidUserDataException)) {
            cause = cause.getCause();
        }
        assertTrue(cause != null && cause.getMessage().contains("requires a Develocity server"), failure.toString());
        assertTrue(results.isEmpty(), results.toString());
    }
}
