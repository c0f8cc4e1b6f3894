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
    private Test test;

    @BeforeEach
    void applyPluginAndJava() throws Exception {
        FlakySample.RUNS.set(0);
        build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
        build.applyPlugin();
        build.rootProject.getPlugins().apply("java");
        test = (Test) build.rootProject.getTasks().getByName("test");
        Method setTestExecuter = Test.class.getDeclaredMethod("setTestExecuter", TestExecuter.class);
        setTestExecuter.setAccessible(true);
        setTestExecuter.invoke(test, new InProcessTestExecuter(Collections.singletonList(FlakySample.class.getName())));
    }

    private void testRetry(int maxRetries, boolean failOnPassedAfterRetry) {
        DevelocityTestConfiguration develocity = test.getExtensions().getByType(DevelocityTestConfiguration.class);
        develocity.testRetry(retry -> {
            retry.getMaxRetries().set(maxRetries);
            retry.getFailOnPassedAfterRetry().set(failOnPassedAfterRetry);
        });
    }

    @org.junit.jupiter.api.Test
    void flakyTestPassesOnRetry() {
        testRetry(2, false);
        build.runTask("test");
        // The first run runs both tests, the retry only the one that failed.
        assertEquals(2, FlakySample.RUNS.get());
    }

    @org.junit.jupiter.api.Test
    void failOnPassedAfterRetryFailsTheTask() {
        testRetry(2, true);
        GradleException failure = assertThrows(GradleException.class, () -> build.runTask("test"));
        assertTrue(failure.getMessage().contains("failing tests"), failure.getMessage());
        assertEquals(2, FlakySample.RUNS.get());
    }

    @org.junit.jupiter.api.Test
    void withoutRetriesTheFlakyTestFailsTheTask() {
        testRetry(-1, false);
        assertThrows(GradleException.class, () -> build.runTask("test"));
        assertEquals(1, FlakySample.RUNS.get());
    }
}
