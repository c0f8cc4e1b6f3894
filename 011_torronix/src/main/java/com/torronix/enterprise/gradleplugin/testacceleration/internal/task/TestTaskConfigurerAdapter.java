package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.gradle.internal.StateAccess;

import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;

/**
 * The configurer a project's Test tasks get, over the one the running Gradle supports. 009's
 * StateAwareTestConfigurer in this place also records each task's fork settings for the scan's
 * test distribution data, which is not in this build.
 */
final class TestTaskConfigurerAdapter implements TestTaskConfigurer {

    private final TestTaskConfigurer delegate;

    TestTaskConfigurerAdapter(Provider<StateAccess.TestAccelerationState> stateAccess, TestTaskConfigurer delegate) {
        this.delegate = delegate;
    }

    @Override
    public void configure(Test test) {
        delegate.configure(test);
    }
}
