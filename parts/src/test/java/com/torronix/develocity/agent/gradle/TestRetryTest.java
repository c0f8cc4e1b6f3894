package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;

import org.gradle.api.GradleException;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.tasks.testing.Test;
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
    void applyPluginAndJava() {
        FlakySample.RUNS.set(0);
        build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
        build.applyPlugin();
        build.rootProject.getPlugins().apply("java");
    }

    /**
     * The test task is configured (and the plugin's configurer runs) when it is first looked up.
     */
    private void testRetry(int maxRetries, boolean failOnPassedAfterRetry) throws Exception {
        Test test = (Test) build.rootProject.getTasks().getByName("test");
        Method setTestExecuter = Test.class.getDeclaredMethod("setTestExecuter", TestExecuter.class);
        setTestExecuter.setAccessible(true);
        setTestExecuter.invoke(test, new InProcessTestExecuter(Collections.singletonList(FlakySample.class.getName())));
        DevelocityTestConfiguration develocity = test.getExtensions().getByType(DevelocityTestConfiguration.class);
        develocity.testRetry(retry -> {
            retry.getMaxRetries().set(maxRetries);
            retry.getFailOnPassedAfterRetry().set(failOnPassedAfterRetry);
        });
    }

    @org.junit.jupiter.api.Test
    void flakyTestPassesOnRetry() throws Exception {
        testRetry(2, false);
        build.runTask("test");
        // The first run runs both tests, the retry only the one that failed.
        assertEquals(2, FlakySample.RUNS.get());
    }

    @org.junit.jupiter.api.Test
    void failOnPassedAfterRetryFailsTheTask() throws Exception {
        testRetry(2, true);
        GradleException failure = assertThrows(GradleException.class, () -> build.runTask("test"));
        assertTrue(failure.getMessage().contains("failing tests"), failure.getMessage());
        assertEquals(2, FlakySample.RUNS.get());
    }

    @org.junit.jupiter.api.Test
    void retryTurnedOffBySystemPropertyLeavesTheExecuter() throws Exception {
        System.setProperty("gradle.enterprise.testretry.enabled", "false");
        try {
            testRetry(2, false);
        } finally {
            System.clearProperty("gradle.enterprise.testretry.enabled");
        }
        assertThrows(GradleException.class, () -> build.runTask("test"));
        assertEquals(1, FlakySample.RUNS.get());
    }

    @org.junit.jupiter.api.Test
    void withoutRetriesTheFlakyTestFailsTheTask() throws Exception {
        testRetry(-1, false);
        assertThrows(GradleException.class, () -> build.runTask("test"));
        assertEquals(1, FlakySample.RUNS.get());
    }
}
