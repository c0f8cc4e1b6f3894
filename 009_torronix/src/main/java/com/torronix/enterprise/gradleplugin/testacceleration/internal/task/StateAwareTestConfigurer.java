/*
 * Wraps another TestConfigurer so that each configured Test task records its identity and fork
 * settings with the test-acceleration state when it runs. The recording action is attached before
 * the delegate configures the task. Because doFirst prepends, any actions the delegate adds with
 * doFirst run before the recording.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.scan.plugin.internal.StateAccess;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.api.internal.project.taskfactory.TaskIdentity;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;

final class StateAwareTestConfigurer implements TestConfigurer {

    private final Provider<StateAccess.TestAccelerationAccess> stateAccess;
    private final TestConfigurer delegate;

    StateAwareTestConfigurer(Provider<StateAccess.TestAccelerationAccess> stateAccess, TestConfigurer delegate) {
        this.stateAccess = stateAccess;
        this.delegate = delegate;
    }

    @Override
    public void configure(Test test) {
        attachStateReporter(test);
        delegate.configure(test);
    }

    private void attachStateReporter(Test test) {
        test.doFirst(new StateReportingAction(stateAccess));
    }

    private static class StateReportingAction implements Action<Task> {

        private final Provider<StateAccess.TestAccelerationAccess> stateAccessProvider;

        @Inject
        StateReportingAction(Provider<StateAccess.TestAccelerationAccess> stateAccessProvider) {
            this.stateAccessProvider = stateAccessProvider;
        }

        public void reportToStateAccess(Task task) {
            Test test = (Test) task;
            // An absent provider means nothing is recorded, and the task still runs normally.
            if (stateAccessProvider.isPresent()) {
                StateAccess.TestAccelerationAccess stateAccess = stateAccessProvider.get();
                TaskIdentity taskIdentity = test.getTaskIdentity();
                // Records the build path, project path, task id, max parallel forks and forkEvery.
                // forkEvery is a long narrowed to int, so values beyond the int range wrap.
                stateAccess.getTaskSettings().recordTask(
                    taskIdentity.buildPath.getPath(),
                    taskIdentity.projectPath.getPath(),
                    taskIdentity.getId(),
                    test.getMaxParallelForks(),
                    (int) test.getForkEvery()
                );
            }
        }

        @Override
        public void execute(Task task) {
            reportToStateAccess((Task) task);
        }
    }
}
