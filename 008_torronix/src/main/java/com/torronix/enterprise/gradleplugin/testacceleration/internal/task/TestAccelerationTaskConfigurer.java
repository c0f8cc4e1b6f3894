/*
 * Configures each Gradle Test task for test distribution, predictive test selection and retry. It
 * attaches per-task configuration extensions, then derives one lazily computed boolean that
 * decides whether the custom executer is used. That provider is finalized on its first read and
 * shared by the retry switch, the retry configurer, the executer installer and the after-run
 * conflict check. Work is deferred into task actions. Because doFirst prepends, the executer
 * installer runs before the pre-test action, and a doLast check then confirms that no other plugin
 * replaced the executer. With predictive selection enabled, results are neither cached nor treated
 * as up-to-date.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.compat.GradleFeatures;
import com.torronix.develocity.agent.gradle.internal.compat.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.test.DefaultDevelocityTestConfiguration;
import com.torronix.develocity.agent.gradle.internal.test.DevelocityTestConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.test.PredictiveTestSelectionConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.test.ProcessedResourcesSpec;
import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfigurationInternal;
import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.TestAccelerationService;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.TestAccelerationTestExecuter;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.access.TestTaskAccess;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.retry.RetryConfigurer;
import com.torronix.enterprise.gradleplugin.testdistribution.TestDistributionExtension;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.DelegatingTestDistributionExtension;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionExtension;
import com.torronix.enterprise.gradleplugin.testselection.internal.DelegatingPredictiveTestSelectionExtension;
import com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.output.OutputHandlerListener;
import com.torronix.enterprise.testacceleration.client.remote.RemoteOutputFragmentsListener;
import com.torronix.scan.plugin.internal.GradleAccessKeyRegistryLoader;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.inject.Inject;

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
import org.gradle.api.specs.Spec;
import org.gradle.api.tasks.Nested;
import org.gradle.api.tasks.testing.Test;
import org.gradle.api.tasks.testing.junitplatform.JUnitPlatformOptions;
import org.gradle.process.CommandLineArgumentProvider;
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance is applied to each Test task of a project. All per-task state is created inside
 * configure, and the fields hold only shared collaborators.
 */
final class TestAccelerationTaskConfigurer implements TestConfigurer {

    private static final Logger log = LoggerFactory.getLogger(TestAccelerationTaskConfigurer.class);

    /**
     * Providers are resolved late. The service is resolved inside the execution action, and the
     * deprecation collector falls back to NO_OP when absent.
     */
    private final Provider<? extends TestAccelerationService> testAccelerationServiceProvider;
    private final Provider<StateAccess.Handle> stateAccessProvider;
    private final Provider<DeprecationCollector> deprecationCollector;
    private final RetryConfigurer retryConfigurer;
    private final ClientInfo clientInfo;

    TestAccelerationTaskConfigurer(
        Provider<? extends TestAccelerationService> testAccelerationServiceProvider,
        Provider<StateAccess.Handle> stateAccess,
        Provider<DeprecationCollector> deprecationCollector,
        RetryConfigurer retryConfigurer,
        ClientInfo clientInfo
    ) {
        this.testAccelerationServiceProvider = testAccelerationServiceProvider;
        this.stateAccessProvider = stateAccess;
        this.deprecationCollector = deprecationCollector;
        this.retryConfigurer = retryConfigurer;
        this.clientInfo = clientInfo;
    }

    @Override
    public void configure(Test test) {
        Project project = test.getProject();

        // The loader is built from the Gradle user home directory, with a no-op deprecation
        // collector when none is provided.
        GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader = new GradleAccessKeyRegistryLoader(project.getGradle().getGradleUserHomeDir(), deprecationCollector.getOrElse(DeprecationCollector.NO_OP));
        ProviderApi providerApi = new ProviderApi(project.getObjects(), project.getProviders());
        // This develocity extension must exist first, because the distribution, selection and
        // retry settings below are all read from it.
        DevelocityTestConfigurationInternal configuration = createDevelocityConfiguration(test, providerApi);

        TestRetryConfigurationInternal testRetry = configuration.getTestRetry();
        TestDistributionSettings distribution = createTestDistributionExtension(test, providerApi, configuration, deprecationCollector);
        PredictiveTestSelectionSettings selection = createPredictiveTestSelection(test, providerApi, configuration.getPredictiveTestSelection(), deprecationCollector);

        Property<Boolean> useCustomExecutionInfrastructureProperty = createUseCustomExecutionProperty(providerApi, test, distribution, selection);
        // Wrapping the property makes the first read freeze it. Every later consumer then sees the
        // same decision, and the underlying computation, which may throw, runs once.
        Provider<Boolean> useCustomExecutionInfrastructure = providerApi.provider((Callable<Boolean> & Serializable) () -> {
            useCustomExecutionInfrastructureProperty.finalizeValue();
            return useCustomExecutionInfrastructureProperty.get();
        });
        // Retry deactivation stays lazy. It is true when the custom executer is used, or otherwise
        // when RetryConfigurer decides so.
        testRetry.getDeactivateRetryPlugin().set(resolveExecutionMode(useCustomExecutionInfrastructure, testRetry));

        addJvmArguments(test, configuration);

        RemoteOutputFragmentsListener remoteOutputFragmentsListener = new RemoteOutputFragmentsListener();
        addPreTestAction(test, selection, distribution, remoteOutputFragmentsListener);
        // Both actions share one remote output listener, so output seen in the pre-test action and
        // output seen during custom execution go to the same place.
        addTestExecutionAction(test, distribution, selection, testRetry, useCustomExecutionInfrastructure, gradleAccessKeyRegistryLoader, remoteOutputFragmentsListener);
        retryConfigurer.configure(test, useCustomExecutionInfrastructure, providerApi, testRetry, deprecationCollector);

        addTestKitIntegration(test, distribution);
        addExecuterConflictCheck(test, useCustomExecutionInfrastructure);

        // When predictive selection resolves as enabled, outputs are not cached and the task is
        // never up-to-date, since only part of the tests may have run.
        if (!GradleFeatures.isTestOutputConfigurationUnsupported()) {
            test.getOutputs().doNotCacheIf("partial test results were created due to Predictive Test Selection", (Spec<Task> & Serializable) task -> selection.getEnabledResolved());
            test.getOutputs().upToDateWhen((Spec<Task> & Serializable) task -> !selection.getEnabledResolved());
        }
    }

    private void addPreTestAction(Test test, PredictiveTestSelectionSettings selection, TestDistributionSettings distribution, OutputHandlerListener outputHandlerListener) {
        // The JaCoCo extension is looked up only when the provider is read, so it is found even if
        // the extension is added after this configuration.
        Provider<JacocoTaskExtension> jacocoTaskExtensionProvider = test.getProject().getProviders().provider(
            (Callable<JacocoTaskExtension> & Serializable) () -> test.getExtensions().findByType(JacocoTaskExtension.class)
        );
        test.doFirst(test.getProject().getObjects().newInstance(PreTestAction.class, selection, jacocoTaskExtensionProvider, test, distribution, stateAccessProvider, clientInfo, outputHandlerListener));
    }

    private Provider<Boolean> resolveExecutionMode(Provider<Boolean> useCustomExecutionInfrastructure, TestRetryConfigurationInternal testRetry) {
        // For example, if the custom infrastructure is off but
        // RetryConfigurer.shouldDeactivateRetryPlugin returns true, the result is true. If the
        // infrastructure is on, the retry check is skipped.
        return useCustomExecutionInfrastructure.map(new Transformer<Boolean, Boolean>() {
            @Override
            public Boolean transform(Boolean it) {
                return it || RetryConfigurer.shouldDeactivateRetryPlugin(testRetry, deprecationCollector.getOrElse(DeprecationCollector.NO_OP));
            }
        });
    }

    private static Property<Boolean> createUseCustomExecutionProperty(ProviderApi providerApi, Test test, TestDistributionSettings distribution, PredictiveTestSelectionSettings selection) {
        Property<Boolean> useCustomExecutionInfrastructureProperty = providerApi.property(Boolean.class);
        // Decision: if neither feature is enabled, the result is false. If the task uses the JUnit
        // Platform, the result is true. Otherwise fallback settings decide: inconsistent settings
        // or no fallback throw IllegalArgumentException, and an enabled fallback logs the message
        // as a warning and still yields true.
        useCustomExecutionInfrastructureProperty.set(providerApi.provider((Callable<Boolean> & Serializable) () -> {
            // make sure the values are finalized before using them for the first time
            distribution.finalizeValues();
            selection.finalizeValues();

            boolean isTestDistributionEnabled = distribution.getEnabled().get();
            boolean isPredictiveTestSelectionEnabled = selection.getEnabledResolved();

            if (!isTestDistributionEnabled && !isPredictiveTestSelectionEnabled) {
                return false;
            }

            if (isJUnitPlatform(test)) {
                return true;
            }

            boolean fallbackEnabled = checkConsistentFallback(distribution, selection, isTestDistributionEnabled, isPredictiveTestSelectionEnabled);
            String errorMessage = buildUnsupportedMessage(distribution, selection, fallbackEnabled);
            if (!fallbackEnabled) {
                throw new IllegalArgumentException(errorMessage);
            }

            log.warn(errorMessage);
            return true;
        }));
        return useCustomExecutionInfrastructureProperty;
    }

    /**
     * Enabled features must agree on fallback. For example, distribution enabled with fallback
     * true and selection enabled with fallback false throws.
     */
    private static boolean checkConsistentFallback(
        TestDistributionSettings distribution,
        PredictiveTestSelectionSettings selection,
        boolean isTestDistributionEnabled,
        boolean isPredictiveTestSelectionEnabled
    ) {
        boolean fallbackDistributionEnabled = distribution.getFallbackToRegularExecutionOnMissingPrerequisitesResolved();
        boolean fallbackSelectionEnabled = selection.getFallbackToRegularExecutionOnMissingPrerequisitesResolved();

        boolean hasInconsistentSettings = isTestDistributionEnabled && isPredictiveTestSelectionEnabled && fallbackDistributionEnabled != fallbackSelectionEnabled;
        if (hasInconsistentSettings) {
            throw new IllegalArgumentException(String.format(
                "Inconsistent values for develocity.testDistribution.fallbackToRegularExecutionOnMissingPrerequisites (%s) and "
                    + "develocity.predictiveTestSelection.fallbackToRegularExecutionOnMissingPrerequisites (%s)",
                fallbackDistributionEnabled, fallbackSelectionEnabled
            ));
        }

        // The result is true if any enabled feature allows fallback. For example, distribution
        // disabled and selection enabled with fallback false gives false, so the caller throws.
        return isTestDistributionEnabled && fallbackDistributionEnabled
            || isPredictiveTestSelectionEnabled && fallbackSelectionEnabled;
    }

    private static String buildUnsupportedMessage(
        TestDistributionSettings distribution,
        PredictiveTestSelectionSettings selection,
        boolean isLenient
    ) {
        // The enabled flags are read again here. The caller only gets here with at least one
        // feature enabled, so the final else means selection alone. For example, distribution
        // alone with isLenient true gives "Test Distribution only supports JUnit Platform, falling
        // back to regular test execution".
        boolean isTestDistributionEnabled = distribution.getEnabled().get();
        boolean isPredictiveTestSelectionEnabled = selection.getEnabledResolved();

        String featureSummary;
        if (isTestDistributionEnabled && isPredictiveTestSelectionEnabled) {
            featureSummary = "Test Distribution and Predictive Test Selection only support JUnit Platform";
        } else if (isTestDistributionEnabled) {
            featureSummary = "Test Distribution only supports JUnit Platform";
        } else {
            featureSummary = "Predictive Test Selection only supports JUnit Platform";
        }

        return featureSummary + (isLenient ? ", falling back to regular test execution" : ".");
    }

    private static boolean isJUnitPlatform(Test test) {
        // The task counts as JUnit Platform only when its current test framework options are
        // JUnitPlatformOptions.
        return test.getOptions() instanceof JUnitPlatformOptions;
    }

    private static void addJvmArguments(Test test, DevelocityTestConfigurationInternal configuration) {
        // The provider adds no JVM arguments. It is registered so the configuration, exposed as a
        // @Nested property, is tracked as a nested task input.
        test.getJvmArgumentProviders().add(new TestConfigurationArguments(configuration));
    }

    private DevelocityTestConfigurationInternal createDevelocityConfiguration(Test test, ProviderApi providerApi) {
        return TestConfigurer.createExtension(test, DevelocityTestConfiguration.class, "develocity", DefaultDevelocityTestConfiguration.class, test, providerApi, stateAccessProvider, deprecationCollector);
    }

    private static TestDistributionSettings createTestDistributionExtension(Test test, ProviderApi providerApi, DevelocityTestConfigurationInternal configuration, Provider<DeprecationCollector> deprecationCollector) {
        // The returned extension is discarded. It only exposes the "distribution" DSL, which
        // delegates to the same distribution configuration that the settings object wraps.
        TestConfigurer.createExtension(test, TestDistributionExtension.class, "distribution", DelegatingTestDistributionExtension.class, providerApi, configuration.getTestDistribution(), configuration.getTestRetry(), deprecationCollector);
        return new TestDistributionSettings(configuration.getTestDistribution(), providerApi);
    }

    private static PredictiveTestSelectionSettings createPredictiveTestSelection(Test test, ProviderApi providerApi, PredictiveTestSelectionConfigurationInternal configuration, Provider<DeprecationCollector> deprecationCollector) {
        // The selection settings are built from both the "predictiveSelection" DSL extension and
        // the underlying configuration.
        DelegatingPredictiveTestSelectionExtension pts = TestConfigurer.createExtension(test, PredictiveTestSelectionExtension.class, "predictiveSelection", DelegatingPredictiveTestSelectionExtension.class, providerApi, configuration, deprecationCollector);
        return providerApi.newInstance(PredictiveTestSelectionSettings.class, providerApi, pts, configuration);
    }

    private void addTestExecutionAction(Test test, TestDistributionSettings distribution, PredictiveTestSelectionSettings selection, TestRetryConfigurationInternal testRetry, Provider<Boolean> useCustomExecutionInfrastructure, GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader, RemoteOutputFragmentsListener remoteOutputFragmentsListener) {
        // On Gradle versions that support it, the task declares that it uses the shared service,
        // so Gradle sees that link.
        if (GradleFeatures.supportsUsesService()) {
            useTestAccelerationService(test);
        }
        ProviderFactory providers = test.getProject().getProviders();
        // All collaborators are handed to an injected action, so the decision and executer
        // creation happen when the task runs, not at configuration time.
        test.doFirst(
            test.getProject()
                .getObjects()
                .newInstance(
                    TestExecuterInstaller.class,
                    distribution,
                    selection,
                    useCustomExecutionInfrastructure,
                    testAccelerationServiceProvider,
                    stateAccessProvider,
                    testRetry,
                    providers.provider((Callable<JacocoTaskExtension> & Serializable) () -> test.getExtensions().findByType(JacocoTaskExtension.class)),
                    gradleAccessKeyRegistryLoader,
                    remoteOutputFragmentsListener
                )
        );
    }

    private void useTestAccelerationService(Test test) {
        test.usesService(testAccelerationServiceProvider);
    }

    private static void addTestKitIntegration(Test test, TestDistributionSettings distribution) {
        Project project = test.getProject();
        // Runs only when the java-gradle-plugin is applied. Without a Gradle home directory the
        // distribution argument provider is skipped, but the metadata resources are still
        // registered.
        project.getPlugins().withId("java-gradle-plugin", (Action<Plugin> & Serializable) plugin -> {
            File gradleHomeDir = project.getGradle().getGradleHomeDir();
            if (gradleHomeDir != null) {
                test.getJvmArgumentProviders().add(GradleDistribution.create(gradleHomeDir.toPath(), project));
            }
            // automatically set the same pluginUnderTestMetadata as the Java Gradle Plugin does.
            distribution.getProcessedResources().register("pluginUnderTestMetadata", (Action<ProcessedResourcesSpec> & Serializable) resources -> resources.getFiles().from(
                project.getTasks().getByName("pluginUnderTestMetadata").getOutputs()
            ));
        });
    }

    private static void addExecuterConflictCheck(Test test, Provider<Boolean> useCustomExecutionInfrastructure) {
        test.doLast(new ExecuterConflictCheck(useCustomExecutionInfrastructure));
    }

    /**
     * Exists only to attach the configuration to the task as an input. asArguments always returns
     * an empty list.
     */
    private static class TestConfigurationArguments implements CommandLineArgumentProvider {
        private final DevelocityTestConfigurationInternal configuration;

        private TestConfigurationArguments(DevelocityTestConfigurationInternal configuration) {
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

    /**
     * Runs as a doFirst action. It swaps the task's executer only when the shared flag is true,
     * and otherwise leaves Gradle's default execution untouched.
     */
    public static class TestExecuterInstaller implements Action<Task> {
        private final ObjectFactory objectFactory;
        private final TestDistributionSettings distribution;
        private final PredictiveTestSelectionSettings selection;
        private final Provider<Boolean> useCustomExecutionInfrastructure;
        private final Provider<TestAccelerationService> testAccelerationServiceProvider;
        private final Provider<StateAccess> stateAccessProvider;
        private final TestRetryConfigurationInternal testRetry;
        private final Provider<JacocoTaskExtension> jacocoTaskExtension;
        private final GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader;
        private final RemoteOutputFragmentsListener remoteOutputFragmentsListener;

        @Inject
        public TestExecuterInstaller(
            ObjectFactory objectFactory,
            TestDistributionSettings distribution,
            PredictiveTestSelectionSettings selection,
            Provider<Boolean> useCustomExecutionInfrastructure,
            Provider<TestAccelerationService> testAccelerationServiceProvider,
            Provider<StateAccess> stateAccessProvider,
            TestRetryConfigurationInternal testRetry,
            Provider<JacocoTaskExtension> jacocoTaskExtension,
            GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader,
            RemoteOutputFragmentsListener remoteOutputFragmentsListener
        ) {
            this.objectFactory = objectFactory;
            this.distribution = distribution;
            this.selection = selection;
            this.useCustomExecutionInfrastructure = useCustomExecutionInfrastructure;
            this.testAccelerationServiceProvider = testAccelerationServiceProvider;
            this.stateAccessProvider = stateAccessProvider;
            this.testRetry = testRetry;
            this.jacocoTaskExtension = jacocoTaskExtension;
            this.gradleAccessKeyRegistryLoader = gradleAccessKeyRegistryLoader;
            this.remoteOutputFragmentsListener = remoteOutputFragmentsListener;
        }

        @Override
        public void execute(Task task) {
            // This read may be the first, which finalizes the decision and may throw if the
            // settings are invalid.
            if (useCustomExecutionInfrastructure.get()) {
                installTestExecuter((Test) task);
            }
        }

        private void installTestExecuter(Test test) {
            // The service provider is resolved only here, at execution time, and the new executer
            // replaces the task's own through TestTaskAccess.
            TestTaskAccess.of(test).setTestExecuter(
                objectFactory.newInstance(TestAccelerationTestExecuter.class, test, distribution, selection, testAccelerationServiceProvider.get(), stateAccessProvider, testRetry, jacocoTaskExtension, gradleAccessKeyRegistryLoader, remoteOutputFragmentsListener)
            );
        }
    }

    /**
     * Runs after the test action. It asks the task for its executer again and fails the build if
     * the executer is not a TestAccelerationTestExecuter while the custom infrastructure was in
     * use.
     */
    private static class ExecuterConflictCheck implements Action<Task> {
        private final Provider<Boolean> useCustomExecutionInfrastructure;

        ExecuterConflictCheck(Provider<Boolean> useCustomExecutionInfrastructure) {
            this.useCustomExecutionInfrastructure = useCustomExecutionInfrastructure;
        }

        @Override
        public void execute(Task task) {
            if (useCustomExecutionInfrastructure.get()) {
                TestExecuter<JvmTestExecutionSpec> executer = createDefaultExecuter((Test) task);
                if (!(executer instanceof TestAccelerationTestExecuter)) {
                    // A match on the retry executer's class name gives an upgrade message. Any
                    // other replacement gives a generic conflict error naming the executer's
                    // class.
                    if (getRetryExecuterClassName().equals(executer.getClass().getName())) {
                        throw new GradleException("The Test Retry plugin is conflicting with the Develocity plugin. Please upgrade the Test Retry plugin to version 1.1.4 or later.");
                    }
                    throw new GradleException(
                        "Another plugin is conflicting with the Develocity plugin and has replaced the TestExecuter with its own implementation of type " + executer.getClass().getName() + ". "
                            + "Please either remove the conflicting plugin or disable Test Distribution and Predictive Test Selection for this task."
                    );
                }
            }
        }

        private static TestExecuter<JvmTestExecutionSpec> createDefaultExecuter(Test task) {
            // requireNonNull throws a NullPointerException if the task access returns no executer.
            return Objects.requireNonNull(TestTaskAccess.of(task).createTestExecuter());
        }

        private static String getRetryExecuterClassName() {
            // Underscores are replaced by dots at runtime to form the fully qualified class name
            // that is compared against the executer's class name.
            return "org_gradle_testretry_internal_RetryTestExecuter".replace('_', '.');
        }
    }
}
