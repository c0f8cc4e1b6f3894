/*
 * Wires test distribution and predictive test selection into one Gradle Test task. configure
 * registers the task's develocity extension, then derives one lazy flag: custom execution is used
 * when either feature is enabled and the task runs on JUnit Platform. That flag drives
 * retry-plugin deactivation, the retry configurer, an execute-time installer that swaps in
 * TestAccelerationExecuter, and a doLast check that no other plugin replaced it. The two doFirst
 * actions share the feature configs, the state-access provider and one output listener; because
 * doFirst prepends, the installer, added second, runs before TestAccelerationTaskAction.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.test.DefaultDevelocityTestConfiguration;
import com.torronix.develocity.agent.gradle.internal.test.DevelocityTestConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.util.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.util.ProviderApiFactory;
import com.torronix.develocity.agent.gradle.internal.util.DevelocityFeatures;
import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.develocity.agent.gradle.test.ProcessedResourcesSpec;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.TestAccelerationService;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.TestAccelerationExecuter;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.retry.RetryConfigurer;
import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfiguration;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionConfig;
import com.torronix.enterprise.gradleplugin.predictivetestselection.internal.PredictiveTestSelectionConfig;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.testtask.TestAccelerationTestTasks;
import com.torronix.enterprise.testacceleration.client.remote.RemoteOutputFragmentsListener;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.output.OutputHandlerListener;
import com.torronix.scan.plugin.internal.GradleAccessKeyRegistryLoader;
import com.torronix.scan.plugin.internal.reflect.ReflectionHelper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Objects;

import org.gradle.api.Action;
import org.gradle.api.GradleException;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.Transformer;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Property;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;
import org.gradle.api.services.BuildService;
import org.gradle.api.tasks.Nested;
import org.gradle.api.tasks.testing.Test;
import org.gradle.api.tasks.testing.junitplatform.JUnitPlatformOptions;
import org.gradle.process.CommandLineArgumentProvider;
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class TestAccelerationTaskConfigurer implements TestTaskConfigurer {

    private static final Logger logger = LoggerFactory.getLogger(TestAccelerationTaskConfigurer.class);

    /**
     * Resolved only inside the installer at execution time; with build services it is also
     * declared as a service the task uses.
     */
    private final Provider<? extends TestAccelerationService> testAccelerationServiceProvider;
    private final Provider<StateAccess.TestAccelerationState> stateAccessProvider;
    private final RetryConfigurer retryConfigurer;
    private final ClientInfo clientInfo;

    TestAccelerationTaskConfigurer(
        Provider<? extends TestAccelerationService> testAccelerationServiceProvider,
        Provider<StateAccess.TestAccelerationState> stateAccess,
        RetryConfigurer retryConfigurer,
        ClientInfo clientInfo
    ) {
        this.testAccelerationServiceProvider = testAccelerationServiceProvider;
        this.stateAccessProvider = stateAccess;
        this.retryConfigurer = retryConfigurer;
        this.clientInfo = clientInfo;
    }

    @Override
    public void configure(Test test) {
        Project project = test.getProject();

        // Built while configuring, so it reads the state-access provider now;
        // createBuildScanLoader falls back to a user-home-only loader when there is no usable
        // state.
        GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader = createBuildScanLoader(project.getGradle().getGradleUserHomeDir());

        ProviderApi providerApi = ProviderApiFactory.getInstance().safeProviderApi(project.getObjects(), project.getProviders());

        DevelocityTestConfigurationInternal configuration = createDevelocityConfiguration(test, providerApi);
        // The retry settings come from the same extension, so user changes to them reach both the
        // deactivation flag and the retry configurer.
        TestRetryConfiguration testRetryConfiguration = configuration.getTestRetry();

        TestDistributionConfig testDistributionConfig = new TestDistributionConfig(configuration.getTestDistribution(), providerApi);
        PredictiveTestSelectionConfig predictiveSelectionConfig = new PredictiveTestSelectionConfig(providerApi, configuration.getPredictiveTestSelection());

        Property<Boolean> useCustomInfrastructure = createUseCustomExecutionProperty(providerApi, test, testDistributionConfig, predictiveSelectionConfig);
        // finalizeValue on first read fixes the decision, so the warning in
        // createUseCustomExecutionProperty is logged at most once and every consumer of this
        // provider sees the same answer.
        Provider<Boolean> useCustomExecutionInfrastructure = providerApi.provider(() -> {
            useCustomInfrastructure.finalizeValue();
            return useCustomInfrastructure.get();
        });

        testRetryConfiguration.getDeactivateRetryPlugin().set(deactivateRetryIfNeeded(useCustomExecutionInfrastructure, testRetryConfiguration));

        addJvmArgumentProvider(test, configuration);

        // One listener object is handed to both TestAccelerationTaskAction and the installer, so
        // both refer to the same instance.
        RemoteOutputFragmentsListener outputHandlerListener = new RemoteOutputFragmentsListener();
        addTestAccelerationExecuter(test, predictiveSelectionConfig, testDistributionConfig, outputHandlerListener);
        addTestExecuterInstaller(test, testDistributionConfig, predictiveSelectionConfig, testRetryConfiguration, useCustomExecutionInfrastructure, gradleAccessKeyRegistryLoader, outputHandlerListener);

        // Receives the same finalized flag that drives retry deactivation.
        retryConfigurer.configure(test, useCustomExecutionInfrastructure, providerApi, testRetryConfiguration);

        addTestKitIntegration(test, testDistributionConfig);

        addRetryConflictCheck(test, useCustomExecutionInfrastructure);

        if (!DevelocityFeatures.isTestOutputsConditionsUnsupported()) {
            // Predictive Test Selection may leave partial test results, which must not be cached or treated as up to date
            test.getOutputs().doNotCacheIf(
                "partial test results were created due to Predictive Test Selection",
                task -> predictiveSelectionConfig.getEnabledResolved());
            // The enabled state is read each time Gradle evaluates these conditions, and a run
            // with selection enabled is never up to date.
            test.getOutputs().upToDateWhen(task -> !predictiveSelectionConfig.getEnabledResolved());
        }

        // Unlike the output conditions above, this reads the enabled state once the task graph is
        // ready.
        configureFailOnNoDiscoveredTests(test, predictiveSelectionConfig);
    }

    /**
     * Only when the feature check passes: once the task graph is ready, a task with selection
     * enabled gets failOnNoDiscoveredTests set to false, so a run in which no tests are discovered
     * does not fail the task.
     */
    private static void configureFailOnNoDiscoveredTests(Test test, PredictiveTestSelectionConfig predictiveSelectionConfig) {
        if (DevelocityFeatures.isFailOnNoDiscoveredTestsSupported()) {
            test.getProject().getGradle().getTaskGraph().whenReady(graph -> {
                if (predictiveSelectionConfig.getEnabledResolved()) {
                    // The getter is looked up by name and invoked reflectively; it takes no
                    // parameters and must return a Property.
                    @SuppressWarnings("unchecked")
                    Property<Boolean> failOnNoDiscoveredTests = (Property<Boolean>) ReflectionHelper
                        .findMethod(Test.class, "getFailOnNoDiscoveredTests", Property.class, new Class<?>[0])
                        .invoke(test);
                    failOnNoDiscoveredTests.set(false);
                }
            });
        }
    }

    private void addTestAccelerationExecuter(
        Test test,
        PredictiveTestSelectionConfig predictiveSelectionConfig,
        TestDistributionConfig testDistributionConfig,
        OutputHandlerListener outputHandlerListener
    ) {
        // findByType returns null when no JaCoCo extension is on the task, which leaves this
        // provider without a value; the lookup is deferred until the action reads it.
        Provider<JacocoTaskExtension> jacocoTaskExtension = test.getProject().getProviders().provider(
            () -> test.getExtensions().findByType(JacocoTaskExtension.class));

        test.doFirst(test.getProject().getObjects().newInstance(
            TestAccelerationTaskAction.class,
            predictiveSelectionConfig,
            jacocoTaskExtension,
            test,
            testDistributionConfig,
            stateAccessProvider,
            clientInfo,
            outputHandlerListener));
    }

    private Provider<Boolean> deactivateRetryIfNeeded(Provider<Boolean> useCustomExecutionInfrastructure, TestRetryConfiguration testRetry) {
        // Example: custom execution true gives true whatever the retry settings are; false gives
        // whatever shouldDeactivateRetryPlugin decides for this retry configuration.
        return useCustomExecutionInfrastructure.map(new Transformer<Boolean, Boolean>() {
            @Override
            public Boolean transform(Boolean useCustomExecutionInfrastructure) {
                return useCustomExecutionInfrastructure || RetryConfigurer.shouldDeactivateRetryPlugin(testRetry);
            }
        });
    }

    /**
     * Rules for the decision. If neither feature is enabled, the result is false. With JUnit
     * Platform it is true. Otherwise, if fallback is allowed, a warning is logged and false is
     * returned; if not, an IllegalArgumentException is thrown. Example: Test Distribution on
     * with fallback, Predictive Test Selection off, JUnit 4 options, gives the warning "Test
     * Distribution only supports JUnit Platform, falling back to regular test execution" and false.
     */
    private static Property<Boolean> createUseCustomExecutionProperty(
        ProviderApi providerApi,
        Test test,
        TestDistributionConfig testDistribution,
        PredictiveTestSelectionConfig predictiveSelection
    ) {
        Property<Boolean> useCustomInfrastructure = providerApi.property(Boolean.class);

        // Computed lazily. Finalizing both configs first means the enabled and fallback values
        // read below, and again in buildUnsupportedMessage, cannot change afterwards.
        useCustomInfrastructure.set(providerApi.provider(() -> {
            testDistribution.finalizeValues();
            predictiveSelection.finalizeValues();

            boolean tdEnabled = testDistribution.getEnabled().get();
            boolean ptsEnabled = predictiveSelection.getEnabledResolved();

            boolean shouldEnableCustomExecution = tdEnabled || ptsEnabled;
            if (!shouldEnableCustomExecution) {
                return false;
            }

            boolean platformSupported = isJUnitPlatform(test);
            if (platformSupported) {
                return true;
            }

            // Example: distribution on without fallback, selection off, JUnit 4 options.
            // resolveFallback gives false, the message is "Test Distribution only supports JUnit
            // Platform." and an IllegalArgumentException is thrown.
            boolean fallBackToRegularExecution = resolveFallback(testDistribution, predictiveSelection, tdEnabled, ptsEnabled);
            String message = buildUnsupportedMessage(testDistribution, predictiveSelection, fallBackToRegularExecution);
            if (fallBackToRegularExecution) {
                logger.warn(message);
                return false;
            }
            throw new IllegalArgumentException(message);
        }));

        return useCustomInfrastructure;
    }

    private static boolean resolveFallback(
        TestDistributionConfig testDistribution,
        PredictiveTestSelectionConfig predictiveSelection,
        boolean tdEnabled,
        boolean ptsEnabled
    ) {
        // When both features are enabled, their fallback settings must agree
        boolean tdFallback = testDistribution.getFallbackToRegularExecutionOnMissingPrerequisitesResolved();
        boolean ptsFallback = predictiveSelection.getFallbackToRegularExecutionOnMissingPrerequisitesResolved();

        boolean hasTwoOptions = tdEnabled && ptsEnabled;
        // Example: both features enabled, with fallback true for one and false for the other,
        // throws and quotes both values; with only one enabled, the other's fallback setting is
        // never compared.
        if (hasTwoOptions && tdFallback != ptsFallback) {
            throw new IllegalArgumentException(String.format(
                "Inconsistent values for develocity.testDistribution.fallbackToRegularExecutionOnMissingPrerequisites (%s) and develocity.predictiveTestSelection.fallbackToRegularExecutionOnMissingPrerequisites (%s)",
                tdFallback,
                ptsFallback));
        }

        // Only an enabled feature's fallback counts. Example: distribution on with fallback true
        // and selection off with fallback false gives true && true || false = true.
        return tdEnabled && tdFallback || ptsEnabled && ptsFallback;
    }

    private static String buildUnsupportedMessage(TestDistributionConfig testDistribution, PredictiveTestSelectionConfig predictiveSelection, boolean fallBackToRegularExecution) {
        // Reads the enabled states again instead of taking them as arguments; the caller finalized
        // them, so they match what it decided on.
        boolean tdEnabled = testDistribution.getEnabled().get();
        boolean ptsEnabled = predictiveSelection.getEnabledResolved();

        String message;
        if (tdEnabled && ptsEnabled) {
            message = "Test Distribution and Predictive Test Selection only support JUnit Platform";
        } else {
            message = tdEnabled ? "Test Distribution only supports JUnit Platform" : "Predictive Test Selection only supports JUnit Platform";
        }

        // The fallback case ends with the falling-back clause, otherwise with a period, matching
        // whether the caller warns or throws.
        return message + (fallBackToRegularExecution ? ", falling back to regular test execution" : ".");
    }

    private static boolean isJUnitPlatform(Test test) {
        // Only JUnit Platform options count; JUnit 4 or TestNG options lead to the
        // fallback-or-throw path.
        return test.getOptions() instanceof JUnitPlatformOptions;
    }

    private static void addJvmArgumentProvider(Test test, DevelocityTestConfigurationInternal configuration) {
        test.getJvmArgumentProviders().add(new ConfigurationArgumentProvider(configuration));
    }

    private DevelocityTestConfigurationInternal createDevelocityConfiguration(Test test, ProviderApi providerApi) {
        // Registers the extension named develocity on the task, typed as
        // DevelocityTestConfiguration and implemented by DefaultDevelocityTestConfiguration, built
        // from the task, the ProviderApi and the state-access provider.
        return TestTaskConfigurer.createExtension(
            test,
            DevelocityTestConfiguration.class,
            "develocity",
            DefaultDevelocityTestConfiguration.class,
            test,
            providerApi,
            stateAccessProvider);
    }

    private GradleAccessKeyRegistryLoader createBuildScanLoader(File gradleUserHome) {
        // An absent provider, as in buildSrc without support, or a proxied state both end with a
        // loader built from the Gradle user home alone.
        if (stateAccessProvider.isPresent()) {
            StateAccess.TestAccelerationState stateAccess = stateAccessProvider.get();
            // Proxied state access cannot provide the access key data
            if (!Proxy.isProxyClass(stateAccess.getClass())) {
                return new GradleAccessKeyRegistryLoader(gradleUserHome, stateAccess.getAccessKeyConfiguration(), stateAccess::lookupAccessKey);
            }
        }
        return new GradleAccessKeyRegistryLoader(gradleUserHome);
    }

    private void addTestExecuterInstaller(Test test,
                                          TestDistributionConfig testDistributionConfig,
                                          PredictiveTestSelectionConfig predictiveSelectionConfig,
                                          TestRetryConfiguration testRetryConfiguration,
                                          Provider<Boolean> useCustomExecutionInfrastructure,
                                          GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader,
                                          RemoteOutputFragmentsListener remoteOutputFragmentsListener) {
        // Declaring the service use applies only with build services; the legacy path uses a plain
        // instance instead.
        if (DevelocityFeatures.isBuildServiceSupported()) {
            useTestAccelerationService(test);
        }
        ProviderFactory providers = test.getProject().getProviders();
        // Every value the executer needs later is captured here at configuration time and handed
        // to the installer, which runs at execution time.
        test.doFirst(test.getProject().getObjects().newInstance(TestExecuterInstaller.class, testDistributionConfig, predictiveSelectionConfig, useCustomExecutionInfrastructure, testAccelerationServiceProvider, stateAccessProvider, testRetryConfiguration, providers.provider(
            () -> test.getExtensions().findByType(JacocoTaskExtension.class)), gradleAccessKeyRegistryLoader, remoteOutputFragmentsListener));
    }

    /**
     * Only called with build services, where the service is the shared BuildServiceTestAccelerationService.
     */
    @SuppressWarnings("unchecked")
    private void useTestAccelerationService(Test t) {
        // The double cast through Provider<?> is needed because the field's declared type does not
        // match BuildService generically.
        t.usesService((Provider<? extends BuildService<?>>) (Provider<?>) testAccelerationServiceProvider);
    }

    @SuppressWarnings("Convert2Lambda")
    private static void addTestKitIntegration(Test t, TestDistributionConfig testDistributionConfig) {
        Project project = t.getProject();
        // withId runs the action right away if the plugin is already applied, or later when it is
        // applied, so the order in which plugins are applied does not matter.
        project.getPlugins().withId("java-gradle-plugin", new Action<Plugin>() {
            @Override
            public void execute(Plugin plugin) {
                File gradleHome = project.getGradle().getGradleHomeDir();
                // Without a known Gradle home no distribution argument provider is added, but the
                // metadata registration below still happens.
                if (gradleHome != null) {
                    t.getJvmArgumentProviders().add(
                        GradleDistribution.create(gradleHome.toPath(), project)
                    );
                }

                testDistributionConfig.getProcessedResources().register("pluginUnderTestMetadata", new Action<ProcessedResourcesSpec>() {
                    @Override
                    public void execute(ProcessedResourcesSpec processedResources) {
                        // Uses the outputs of the pluginUnderTestMetadata task as the files of the
                        // processed resource of the same name; getByName fails if no such task
                        // exists when this runs.
                        processedResources.getFiles().from(project.getTasks().getByName("pluginUnderTestMetadata").getOutputs());
                    }
                });
            }
        });
    }

    private static void addRetryConflictCheck(Test test, Provider<Boolean> useCustomExecutionInfrastructure) {
        // Runs after the task's actions, when the test executer in effect can be inspected.
        test.doLast(new RetryConflictChecker(useCustomExecutionInfrastructure));
    }

    private static class ConfigurationArgumentProvider implements CommandLineArgumentProvider {

        private final DevelocityTestConfigurationInternal configuration;

        private ConfigurationArgumentProvider(DevelocityTestConfigurationInternal configuration) {
            this.configuration = configuration;
        }

        @Nested
        public DevelocityTestConfigurationInternal getConfiguration() {
            return configuration;
        }

        @Override
        public Iterable<String> asArguments() {
            return Collections.emptyList();
        }

    }

    public static class TestExecuterInstaller implements Action<Task> {

        private final ObjectFactory objectFactory;
        private final TestDistributionConfig testDistributionConfig;
        private final PredictiveTestSelectionConfig predictiveSelectionConfig;
        private final Provider<Boolean> useCustomExecutionInfrastructure;
        private final Provider<TestAccelerationService> testAccelerationServiceProvider;
        private final Provider<StateAccess.TestAccelerationState> stateAccessProvider;
        private final TestRetryConfiguration testRetryConfiguration;
        private final Provider<JacocoTaskExtension> jacocoTaskExtension;
        private final GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader;
        private final RemoteOutputFragmentsListener remoteOutputFragmentsListener;

        @javax.inject.Inject
        public TestExecuterInstaller(
            ObjectFactory objectFactory,
            TestDistributionConfig testDistributionConfig,
            PredictiveTestSelectionConfig predictiveSelectionConfig,
            Provider<Boolean> useCustomExecutionInfrastructure,
            Provider<TestAccelerationService> testAccelerationServiceProvider,
            Provider<StateAccess.TestAccelerationState> stateAccessProvider,
            TestRetryConfiguration testRetryConfiguration,
            Provider<JacocoTaskExtension> jacocoTaskExtension,
            GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader,
            RemoteOutputFragmentsListener remoteOutputFragmentsListener
        ) {
            this.objectFactory = objectFactory;
            this.testDistributionConfig = testDistributionConfig;
            this.predictiveSelectionConfig = predictiveSelectionConfig;
            this.useCustomExecutionInfrastructure = useCustomExecutionInfrastructure;
            this.testAccelerationServiceProvider = testAccelerationServiceProvider;
            this.stateAccessProvider = stateAccessProvider;
            this.testRetryConfiguration = testRetryConfiguration;
            this.jacocoTaskExtension = jacocoTaskExtension;
            this.gradleAccessKeyRegistryLoader = gradleAccessKeyRegistryLoader;
            this.remoteOutputFragmentsListener = remoteOutputFragmentsListener;
        }

        public void install(Task task) {
            // get() here forces the finalized decision if nothing has read it earlier; when false,
            // the task keeps its normal executer.
            if (useCustomExecutionInfrastructure.get()) {
                installExecuter((Test) task);
            }
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        private void installExecuter(Test test) {
            // The service provider is resolved now, at execution time; with build services this is
            // where the shared service is obtained.
            TestExecuter testExecuter = objectFactory.newInstance(
                TestAccelerationExecuter.class,
                test,
                testDistributionConfig,
                predictiveSelectionConfig,
                testAccelerationServiceProvider.get(),
                stateAccessProvider,
                testRetryConfiguration,
                jacocoTaskExtension,
                gradleAccessKeyRegistryLoader,
                remoteOutputFragmentsListener);
            // RetryConflictChecker later asks the task for its executer and expects this type.
            TestAccelerationTestTasks.of(test).setTestExecuter(testExecuter);
        }

        @Override
        public void execute(Task task) {
            install(task);
        }
    }

    /**
     * doLast action that fails the build when custom execution was on but the task's executer
     * turned out not to be a TestAccelerationExecuter.
     */
    private static class RetryConflictChecker implements Action<Task> {

        private final Provider<Boolean> useCustomExecutionInfrastructure;

        RetryConflictChecker(Provider<Boolean> useCustomExecutionInfrastructure) {
            this.useCustomExecutionInfrastructure = useCustomExecutionInfrastructure;
        }

        public void check(Task task) {
            // Nothing is checked when custom execution is off, since no executer was installed.
            if (!useCustomExecutionInfrastructure.get()) {
                return;
            }

            Test test = (Test) task;
            TestExecuter<JvmTestExecutionSpec> testExecuter = createExecuter(test);
            // Any other executer type means a plugin replaced the one set by
            // TestExecuterInstaller.
            boolean testAccelerationServiceUnavailable = !(testExecuter instanceof com.torronix.enterprise.gradleplugin.testacceleration.internal.TestAccelerationExecuter);
            if (testAccelerationServiceUnavailable) {
                // Compared by class name, so the retry plugin's class need not be loadable here;
                // that executer gets an upgrade message, and any other type gets a generic message
                // naming it.
                if (retryExecuterClassName().equals(testExecuter.getClass().getName())) {
                    throw new GradleException(
                        "The Test Retry plugin is conflicting with the Develocity plugin. Please upgrade the Test Retry plugin to version 1.1.4 or later."
                    );
                }
                throw new GradleException(
                    "Another plugin is conflicting with the Develocity plugin and has replaced the TestExecuter with its own implementation of type " +
                    testExecuter.getClass().getName() +
                    ". Please either remove the conflicting plugin or disable Test Distribution and Predictive Test Selection for this task.");
            }
        }

        private static TestExecuter<JvmTestExecutionSpec> createExecuter(Test task) {
            // requireNonNull throws a NullPointerException if the task yields no executer.
            @SuppressWarnings("unchecked")
            TestExecuter<JvmTestExecutionSpec> createdExecuter = Objects.requireNonNull(TestAccelerationTestTasks.of(task).createTestExecuter());
            return createdExecuter;
        }

        private static String retryExecuterClassName() {
            // Fully qualified class name of the Test Retry plugin's executer
            return "org_gradle_testretry_internal_RetryTestExecuter".replace('_', '.');
        }

        @Override
        public void execute(Task task) {
            check(task);
        }

    }

}
