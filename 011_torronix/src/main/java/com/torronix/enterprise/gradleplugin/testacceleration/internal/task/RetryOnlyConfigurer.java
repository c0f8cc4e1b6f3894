/*
 * Configures a Test task for test retry alone, with no distribution or selection. It builds a
 * retry configuration and exposes it on the task as a "develocity" extension of type
 * DevelocityTestConfiguration. It ties the retry-plugin deactivation flag to that configuration,
 * then hands everything to the shared RetryConfigurer with custom execution fixed to off.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.gradle.internal.test.DefaultTestRetryConfiguration_5_0;
import com.torronix.develocity.agent.gradle.internal.test.RetryOnlyDevelocityTestConfiguration;
import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfiguration;
import com.torronix.develocity.agent.gradle.internal.util.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.util.ProviderApiFactory;
import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.retry.RetryConfigurer;

import org.gradle.api.Project;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;

class RetryOnlyConfigurer implements TestTaskConfigurer {

    private final RetryConfigurer retryConfigurer;

    RetryOnlyConfigurer(RetryConfigurer retryConfigurer) {
        this.retryConfigurer = retryConfigurer;
    }

    @Override
    public void configure(Test test) {
        Project project = test.getProject();
        ProviderApi providerApi = ProviderApiFactory.getInstance().safeProviderApi(project.getObjects(), project.getProviders());
        TestRetryConfiguration testRetryConfiguration = createTestRetryConfiguration(providerApi);
        addDevelocityConfiguration(test, testRetryConfiguration);
        // The flag is set as a provider rather than a value, so shouldDeactivateRetryPlugin judges
        // the retry settings when the flag is read, not while the task is being configured.
        testRetryConfiguration.getDeactivateRetryPlugin().set(providerApi.provider(() -> RetryConfigurer.shouldDeactivateRetryPlugin(testRetryConfiguration)));
        // Without distribution or selection no custom executer is installed, so the retry
        // configurer is told that custom execution is never in use.
        Provider<Boolean> alwaysFalse = providerApi.provider(() -> false);
        retryConfigurer.configure(test, alwaysFalse, providerApi, testRetryConfiguration);
    }

    private static TestRetryConfiguration createTestRetryConfiguration(ProviderApi providerApi) {
        return providerApi.newInstance(DefaultTestRetryConfiguration_5_0.class, providerApi);
    }

    private static void addDevelocityConfiguration(Test test, TestRetryConfiguration testRetryConfiguration) {
        TestTaskConfigurer.createExtension(
            test,
            DevelocityTestConfiguration.class,
            "develocity",
            RetryOnlyDevelocityTestConfiguration.class,
            testRetryConfiguration
        );
    }
}
