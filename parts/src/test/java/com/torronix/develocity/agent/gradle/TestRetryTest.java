/*
 * Checks test retry on a registered flaky task. Before each test, the static run counter of
 * FlakySample is reset and a fresh example build is started with the plugin applied. Each test
 * registers the task through testRetry, runs it expecting a failure and then asserts how often the
 * sample ran, which shows whether any retry took place. The property that turns retry off is set
 * only for a limited span, registration or the whole run under selection, and it is cleared in
 * finally so that later tests see it unset.
 */
package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.stubs.selectionserver.SelectionServer;

import java.io.File;
import java.io.IOException;

import org.gradle.api.GradleException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import sample.retry.FlakySample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TestRetryTest {

    @TempDir
    File dir;

    private GradleBuildExample build;

    @BeforeEach
    void applyPlugin() {
        // The counter is static, so without this reset the runs from earlier tests would be
        // counted.
        FlakySample.RUNS.set(0);
        build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
        build.applyPlugin();
    }

    /**
     * The maxRetries value is passed through as it is; -1 is used for the case with no retries.
     */
    private void testRetry(int maxRetries, boolean failOnPassedAfterRetry) {
        build.registerFlakyTests("flakyTest", maxRetries, failOnPassedAfterRetry);
    }

    @org.junit.jupiter.api.Test
    void failOnPassedAfterRetryFailsTheTask() {
        testRetry(2, true);
        GradleException failure = assertThrows(GradleException.class, () -> build.runTask("flakyTest"));
        assertTrue(failure.getMessage().contains("failing tests"), failure.getMessage());
        // A count of two means the flaky test was retried once, and the task still failed because
        // failOnPassedAfterRetry is set.
        assertEquals(2, FlakySample.RUNS.get());
    }

    @org.junit.jupiter.api.Test
    void retryTurnedOffBySystemPropertyLeavesTheExecuter() {
        System.setProperty("gradle.enterprise.testretry.enabled", "false");
        try {
            testRetry(2, false);
        } finally {
            System.clearProperty("gradle.enterprise.testretry.enabled");
        }
        assertThrows(GradleException.class, () -> build.runTask("flakyTest"));
        // A count of one means no retry happened, even though maxRetries is 2.
        assertEquals(1, FlakySample.RUNS.get());
    }

    @org.junit.jupiter.api.Test
    void retryTurnedOffBySystemPropertyIsNotRetriedUnderSelection() throws IOException {
        System.setProperty("gradle.enterprise.testretry.enabled", "false");
        try (SelectionServer server = new SelectionServer(0, null)) {
            // Points the build's server at the root of the local selection server, so that
            // predictive selection has a server to reach.
            build.settings.getExtensions().getByType(DevelocityConfiguration.class).getServer().set(server.baseUri().resolve("/").toString());
            testRetry(2, false);
            build.rootProject.getTasks().getByName("flakyTest").getExtensions().getByType(DevelocityTestConfiguration.class)
                .getPredictiveTestSelection().getEnabled().set(true);
            assertThrows(GradleException.class, () -> build.runTask("flakyTest"));
        } finally {
            System.clearProperty("gradle.enterprise.testretry.enabled");
        }
        // This is checked after the try block, once the selection server has been closed.
        assertEquals(1, FlakySample.RUNS.get());
    }

    @org.junit.jupiter.api.Test
    void withoutRetriesTheFlakyTestFailsTheTask() {
        testRetry(-1, false);
        assertThrows(GradleException.class, () -> build.runTask("flakyTest"));
        assertEquals(1, FlakySample.RUNS.get());
    }
}
