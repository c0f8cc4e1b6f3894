package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.enterprise.gradleplugin.predictivetestselection.internal.PredictiveTestSelectionConfig;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionConfig;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.output.OutputHandlerListener;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension;

/**
 * The action a Test task runs before its tests, after the test acceleration executer is installed.
 * It is given the task's settings, its Jacoco extension (read when the task runs) and the output
 * handler listener the executer shares; the coverage handling of remote agents' output, which
 * would use them, is not in this build, so the action has nothing to do yet.
 */
public class TestAccelerationTaskAction implements Action<Task> {

    @Inject
    public TestAccelerationTaskAction(
        PredictiveTestSelectionConfig predictiveSelectionConfig,
        Provider<JacocoTaskExtension> jacocoTaskExtension,
        Test test,
        TestDistributionConfig testDistributionConfig,
        Provider<StateAccess.TestAccelerationState> stateAccessProvider,
        ClientInfo clientInfo,
        OutputHandlerListener outputHandlerListener
    ) {
    }

    @Override
    public void execute(Task task) {
    }
}
