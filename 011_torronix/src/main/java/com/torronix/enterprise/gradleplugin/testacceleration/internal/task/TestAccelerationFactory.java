/*
 * Chooses, once per build, how Test tasks get test acceleration, and builds the per-project
 * TestTaskConfigurer. create picks one of three factories from the supported features: a shared
 * build service, a single service instance closed when the build finishes, or a retry-only path
 * when test acceleration is unsupported. Each factory's configure wraps its task configurer in a
 * TestTaskConfigurerAdapter that receives the same state-access provider. That provider comes from
 * lookupStateAccessProvider, which yields no value inside buildSrc when buildSrc support is
 * missing.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.support.BuildAgentVersions;
import com.torronix.develocity.agent.gradle.internal.util.BuildSrcChecks;
import com.torronix.develocity.agent.gradle.internal.util.DevelocityFeatures;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.BuildServiceTestAccelerationService;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.LegacyTestAccelerationService;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.TestAccelerationService;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.retry.RetryConfigurer;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.plugin.internal.BuildServices;
import com.torronix.scan.plugin.internal.PluginBootstrap;
import com.torronix.scan.plugin.internal.StateAccessLookup;

import org.gradle.BuildResult;
import org.gradle.api.Action;
import org.gradle.api.GradleException;
import org.gradle.api.Project;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;

interface TestAccelerationFactory {

    /**
     * Called per project; initType is passed on to the state-access lookup.
     */
    TestTaskConfigurer configure(Project project, PluginBootstrap.InitType initType);

    static TestAccelerationFactory create(Gradle gradle) {
        // Identifies the client as the Gradle build tool, with a fixed agent name and the agent
        // version derived from this Gradle instance; only the shared and legacy factories receive
        // it.
        ClientInfo clientInfo = ClientInfo.of(
            BuildToolType.GRADLE,
            "com.torronix.develocity",
            BuildAgentVersions.forGradle(gradle).agentVersion);

        if (DevelocityFeatures.isTestAccelerationSupported()) {
            if (DevelocityFeatures.isBuildServiceSupported()) {
                return new SharedServiceFactory(clientInfo);
            } else {
                return new LegacyServiceFactory(gradle, clientInfo);
            }
        } else {
            return new NoOpFactory();
        }
    }

    static TestTaskConfigurer createConfigurer(
        Project project,
        Provider<? extends TestAccelerationService> testAccelerationService,
        PluginBootstrap.InitType initType,
        ClientInfo clientInfo
    ) {
        RetryConfigurer retryConfigurer = RetryConfigurer.create();
        Provider<StateAccess.TestAccelerationState> stateAccessProvider = lookupStateAccessProvider(project, initType);

        // The adapter and the inner configurer get one and the same state-access provider, so both
        // see the same lookup result.
        return new TestTaskConfigurerAdapter(
            stateAccessProvider,
            new TestAccelerationTaskConfigurer(
                testAccelerationService,
                stateAccessProvider,
                retryConfigurer,
                clientInfo
            )
        );
    }

    /**
     * In buildSrc without buildSrc test acceleration support the result is a provider with no value,
     * so isPresent() is false for callers such as the access key loader.
     */
    static Provider<StateAccess.TestAccelerationState> lookupStateAccessProvider(Project project, final PluginBootstrap.InitType initType) {
        // Two separate checks: a project literally named buildSrc, or any project in a build that
        // BuildSrcChecks identifies as buildSrc. Either way, without buildSrc support a value-less
        // provider is returned and no state lookup happens.
        if ("buildSrc".equals(project.getName()) && !DevelocityFeatures.isBuildSrcTestAccelerationSupported()) {
            return project.provider(() -> null);
        }
        if (BuildSrcChecks.isBuildSrc(project.getGradle()) && !DevelocityFeatures.isBuildSrcTestAccelerationSupported()) {
            return project.provider(() -> null);
        }

        // The lookup runs when the provider is queried, not now; a found StateAccess is narrowed
        // to its test acceleration state.
        return lookupStateAccess(project, initType).map(access -> {
            if (access != null) {
                return access.getTestAcceleration();
            }

            if (DevelocityFeatures.isDevelocityPlugin()) {
                throw new GradleException("The Develocity plugin has to be applied to the top level project in order to use test acceleration features");
            }

            throw new GradleException("The Build Scan plugin has to be applied to the top level project in order to use test acceleration features");
        });
    }

    /**
     * The state the testDistributionWebSocketCheck task reads its server and access key from.
     */
    static Provider<StateAccess.TestAccelerationState> webSocketCheckTarget(Project project, PluginBootstrap.InitType initType) {
        return lookupStateAccessProvider(project, initType);
    }

    static Provider<StateAccess> lookupStateAccess(Project project, final PluginBootstrap.InitType initType) {
        // The bound method reference creates the StateAccessLookup now, from the build's Gradle
        // instance and initType, but lookup itself is only called when the provider is queried.
        return project.provider(StateAccessLookup.create(project.getGradle(), initType)::lookup);
    }

    class SharedServiceFactory implements TestAccelerationFactory {

        private final ClientInfo clientInfo;

        SharedServiceFactory(ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
        }

        @Override
        public TestTaskConfigurer configure(Project project, PluginBootstrap.InitType initType) {
            // registerIfAbsent gives every project the same service named testAccelerationService;
            // the client-info action only configures it when it is first registered, so later
            // calls reuse that service.
            Provider<BuildServiceTestAccelerationService> testAccelerationService = project.getGradle()
                .getSharedServices()
                .registerIfAbsent(
                    "testAccelerationService",
                    BuildServiceTestAccelerationService.class,
                    new SetClientInfoForTestAccelerationService(clientInfo));

            return createConfigurer(project, testAccelerationService, initType, clientInfo);
        }

    }

    class LegacyServiceFactory implements TestAccelerationFactory {

        /**
         * Always yields the single instance made in the constructor; the provider only adapts it
         * to the Provider type that createConfigurer expects.
         */
        private final Provider<LegacyTestAccelerationService> serviceProvider;
        private final ClientInfo clientInfo;

        LegacyServiceFactory(Gradle gradle, ClientInfo clientInfo) {
            this.clientInfo = clientInfo;

            BuildServices gradleServices = BuildServices.of(gradle);

            LegacyTestAccelerationService serviceInstance = gradleServices
                .get(ObjectFactory.class)
                .newInstance(LegacyTestAccelerationService.class);
            // Client info is set before the instance is wrapped in the provider, so no task can
            // reach the service without it.
            serviceInstance.getClientInfo().set(clientInfo);

            // The instance outlives every task, so it is closed from a buildFinished listener once
            // the whole build is done.
            closeOnBuildFinished(gradle, serviceInstance::close);

            this.serviceProvider = gradleServices.get(ProviderFactory.class).provider(() -> serviceInstance);
        }

        @Override
        public TestTaskConfigurer configure(Project project, PluginBootstrap.InitType initType) {
            return createConfigurer(project, this.serviceProvider, initType, this.clientInfo);
        }

        private static void closeOnBuildFinished(Gradle gradle, final Runnable action) {
            gradle.buildFinished(new Action<BuildResult>() {
                @Override
                public void execute(BuildResult buildResult) {
                    action.run();
                }
            });
        }
    }

    /**
     * Used when test acceleration is unsupported: tasks still get the state-access provider and a
     * develocity extension, but only retry is configured.
     */
    class NoOpFactory implements TestAccelerationFactory {

        @Override
        public TestTaskConfigurer configure(Project project, PluginBootstrap.InitType initType) {
            RetryConfigurer retryConfigurer = RetryConfigurer.create();
            Provider<StateAccess.TestAccelerationState> stateAccessProvider = lookupStateAccessProvider(project, initType);

            return new TestTaskConfigurerAdapter(
                stateAccessProvider,
                new RetryOnlyConfigurer(retryConfigurer)
            );
        }

    }

}
