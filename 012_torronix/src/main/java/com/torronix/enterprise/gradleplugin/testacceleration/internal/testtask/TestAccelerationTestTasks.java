package com.torronix.enterprise.gradleplugin.testacceleration.internal.testtask;

import com.torronix.reflect.Adapters;

import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.tasks.testing.Test;

/**
 * The members of a Test task that decide which executer runs its tests; Gradle does not make them
 * public.
 */
public interface TestAccelerationTestTasks extends Adapters.Adapter<Test> {

    static TestAccelerationTestTasks of(Test test) {
        return Adapters.create(test, TestAccelerationTestTasks.class);
    }

    TestExecuter<JvmTestExecutionSpec> createTestExecuter();

    void setTestExecuter(TestExecuter<JvmTestExecutionSpec> testExecuter);
}
