/*
 * Configures each Test task for test distribution and predictive test selection. It creates both
 * per-task extensions and derives a lazily finalized flag that decides whether an accelerated
 * executer replaces the regular one. Before execution, ExecuterInstaller installs an
 * AccelerationTestExecuter when the flag is true; after execution, ExecuterConflictCheck verifies
 * that no other plugin replaced it. Extension settings become nested task inputs. Caching and
 * up-to-date checks are turned off while selection is enabled. Plugin-under-test metadata joins
 * the distributed resources when java-gradle-plugin is applied.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.enterprise.gradleplugin.testacceleration.internal.AccelerationTestExecuter;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.TestAccelerationService;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.retry.RetryConfigurer2;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.support.AccelerationFeatures;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.support.AccelerationTaskExtension;
import com.torronix.enterprise.gradleplugin.testdistribution.TestDistributionExtension;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.DefaultTestDistributionExtension;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.ProcessedResourcesSpec;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionConfig;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionExtensionInternal;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionExtension;
import com.torronix.enterprise.gradleplugin.testselection.internal.DefaultPredictiveTestSelectionExtension;
import com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionExtensionInternal;
import com.torronix.enterprise.gradleplugin.testselection.internal.TestSelectionConfig;
import com.torronix.scan.plugin.internal.StateAccess;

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

final class TestAccelerationConfigurer implements TestConfigurer {

    private static final Logger LOG = LoggerFactory.getLogger(TestAccelerationConfigurer.class);

    private final Provider<? extends TestAccelerationService> testAccelerationServiceProvider;
    private final Provider<StateAccess.TestAccelerationAccess> stateAccessProvider;
    private final RetryConfigurer2 retryConfigurer;

    TestAccelerationConfigurer(
        Provider<? extends TestAccelerationService> testAccelerationServiceProvider,
        Provider<StateAccess.TestAccelerationAccess> stateAccessProvider,
        RetryConfigurer2 retryConfigurer
    ) {
        this.testAccelerationServiceProvider = testAccelerationServiceProvider;
        this.stateAccessProvider = stateAccessProvider;
        this.retryConfigurer = retryConfigurer;
    }

    @Override
    public void configure(Test test) {
        Project project = test.getProject();

        DefaultTestDistributionExtension testDistributionExtension = distributionExtension(test);
        TestDistributionConfig testDistributionConfig = new TestDistributionConfig(testDistributionExtension);

        DefaultPredictiveTestSelectionExtension predictiveTestSelectionExtension = selectionExtension(test);
        TestSelectionConfig testSelectionConfig = new TestSelectionConfig(predictiveTestSelectionExtension);

        Property<Boolean> provider = createFallbackProperty(project, test, testDistributionConfig, testSelectionConfig);

        // Reading the flag finalizes the underlying property first, so the installer, the retry
        // setup and the conflict check all see one fixed decision, even if configuration changes
        // afterwards.
        Provider<Boolean> useCustomExecutionInfrastructure = project.provider((Callable<Boolean> & Serializable) () -> {
            provider.finalizeValue();
            // only evaluated once provider property is finalized
            return provider.get();
        });

        // Handing the lazy flag back to the distribution config lets it read the decision without
        // forcing it at configuration time.
        testDistributionConfig.getUseCustomExecutionInfrastructure().set(useCustomExecutionInfrastructure);

        addSelectionArguments(test, testDistributionExtension, predictiveTestSelectionExtension);

        configureExecuter(test, testDistributionConfig, testSelectionConfig, useCustomExecutionInfrastructure);

        // Retry setup receives the same flag, so retry handling follows whether the accelerated
        // executer is used.
        retryConfigurer.configure(test, useCustomExecutionInfrastructure);

        registerPluginMetadata(test, testDistributionConfig);

        addExecuterCheck(test, useCustomExecutionInfrastructure);

        if (!AccelerationFeatures.skipsOutputConfiguration()) {
            // A selection-enabled run may execute only part of the tests, so its outputs are never
            // cached and the task is never considered up to date.
            test.getOutputs().doNotCacheIf("partial test results due to Predictive Test Selection being enabled", (Spec<Task> & Serializable) task -> testSelectionConfig.isEnabled());
            test.getOutputs().upToDateWhen((Spec<Task> & Serializable) task -> !testSelectionConfig.isEnabled());
        }
    }

    private static Property<Boolean> createFallbackProperty(Project project, Test test, TestDistributionConfig testDistributionConfig, TestSelectionConfig testSelectionConfig){
        Property<Boolean> provider = project.getObjects().property(Boolean.class);
        // Both configs are finalized before their values are read. Example traces: no feature
        // enabled gives false; JUnit Platform gives true; distribution alone with fallback true
        // warns and gives true; both enabled with fallbacks true and false throws; a single
        // feature with fallback false throws the "only supports" message.
        provider.set(project.provider((Callable<Boolean> & Serializable) () -> {
            testDistributionConfig.finalizeConfiguration();
            testSelectionConfig.finalizeConfiguration();

            boolean distributionEnabled = testDistributionConfig.getEnabled().get();
            boolean selectionEnabled = testSelectionConfig.isEnabled();
            boolean testAccelerationFeatureEnabled = distributionEnabled || selectionEnabled; // Tricky: we only need to know if at least one TA feature is enabled
            if (!testAccelerationFeatureEnabled) {
                return false;
            } else {
                if (isJUnitPlatform(test)) {
                    return true;
                } else {
                    boolean distributionFallback = testDistributionConfig.isFallbackToRegularExecution();
                    boolean predictiveTestSelectionFallback = testSelectionConfig.isFallbackToRegularExecution();

                    // The two fallback flags only need to agree when both features are enabled; a
                    // disabled feature's fallback setting is ignored.
                    boolean isInconsistent = distributionEnabled
                        && selectionEnabled
                        && distributionFallback != predictiveTestSelectionFallback;
                    if (isInconsistent) {
                        throw new IllegalArgumentException("Inconsistent values for " +
                            "distribution.fallbackToRegularExecutionOnMissingJUnitPlatform (" + distributionFallback + ") and " +
                            "predictiveSelection.fallbackToRegularExecutionOnMissingJUnitPlatform(" + predictiveTestSelectionFallback + ")");
                    } else {
                        // A lenient fallback also returns true, the same value as the JUnit
                        // Platform case.
                        boolean canFallBackToRegularExecution = (distributionEnabled && distributionFallback) || (selectionEnabled && predictiveTestSelectionFallback);
                        String message = buildFallbackMessage(testDistributionConfig, testSelectionConfig, canFallBackToRegularExecution);
                        if (canFallBackToRegularExecution) {
                            LOG.warn(message);
                            return true;
                        } else {
                            throw new IllegalArgumentException(message);
                        }
                    }
                }
            }
        }));
        return provider;
    }

    /**
     * Example: only selection enabled and lenient gives "Predictive Test Selection only supports
     * JUnit Platform, falling back to regular test execution". The strict form ends with a period
     * instead.
     */
    private static String buildFallbackMessage(TestDistributionConfig testDistributionConfig, TestSelectionConfig testSelectionConfig, boolean isLenient) {
        String message;
        boolean distributionEnabled = testDistributionConfig.getEnabled().get();
        boolean selectionEnabled = testSelectionConfig.isEnabled();
        if (distributionEnabled && selectionEnabled) {
            message = "Test Distribution and Predictive Test Selection only support JUnit Platform";
        } else if (distributionEnabled) {
            message = "Test Distribution only supports JUnit Platform";
        } else {
            message = "Predictive Test Selection only supports JUnit Platform";
        }
        return message + (isLenient ? ", falling back to regular test execution" : ".");
    }

    private static boolean isJUnitPlatform(Test test) {
        // Decided only by the type of the task's test framework options.
        return test.getOptions() instanceof JUnitPlatformOptions;
    }

    private static void addSelectionArguments(Test test, TestDistributionExtensionInternal testDistributionConfig, PredictiveTestSelectionExtensionInternal predictiveTestSelectionExtension) {
        // argument provider returns nothing but helps track inputs for the task
        test.getJvmArgumentProviders().add(new TestFeatureArguments(testDistributionConfig, predictiveTestSelectionExtension));
    }

    private DefaultTestDistributionExtension distributionExtension(Test test) {
        // Both extensions are registered on the task under the fixed names "distribution" and
        // "predictiveSelection"; the distribution extension also receives the task itself.
        return TestConfigurer.createExtension(test, TestDistributionExtension.class, "distribution", DefaultTestDistributionExtension.class, test, stateAccessProvider);
    }

    private DefaultPredictiveTestSelectionExtension selectionExtension(Test test) {
        return TestConfigurer.createExtension(test, PredictiveTestSelectionExtension.class, "predictiveSelection", DefaultPredictiveTestSelectionExtension.class, stateAccessProvider);
    }

    private void configureExecuter(Test test, TestDistributionConfig testDistributionConfig, TestSelectionConfig testSelectionConfig, Provider<Boolean> useCustomExecutionInfrastructure) {
        // Service usage is declared only where the running Gradle supports it. The installer is
        // built through ObjectFactory so that its @Inject constructor gets the injected
        // ObjectFactory plus these arguments in order.
        if (AccelerationFeatures.supportsBuildServiceUsage()) {
            declareServiceUsage(test);
        }
        ProviderFactory providers = test.getProject().getProviders();
        test.doFirst(test.getProject().getObjects().newInstance(
            ExecuterInstaller.class,
            testDistributionConfig,
            testSelectionConfig,
            useCustomExecutionInfrastructure,
            testAccelerationServiceProvider,
            stateAccessProvider,
            providers.provider((Callable<Object> & Serializable) () -> test.getExtensions().findByName("retry")),
            providers.provider((Callable<JacocoTaskExtension> & Serializable) () -> test.getExtensions().findByType(JacocoTaskExtension.class))
        ));
    }

    private void declareServiceUsage(Test test) {
        test.usesService(testAccelerationServiceProvider);
    }

    private static void registerPluginMetadata(Test test, TestDistributionConfig testDistributionConfig) {
        Project project = test.getProject();
        // Runs only once java-gradle-plugin is applied, now or later. The Gradle distribution
        // argument is skipped when the home directory is unknown.
        project.getPlugins().withId("java-gradle-plugin", (Action<Plugin> & Serializable) plugin -> {
            File gradleHomeDir = project.getGradle().getGradleHomeDir();
            if (gradleHomeDir != null) {
                test.getJvmArgumentProviders().add(GradleDistribution.create(gradleHomeDir.toPath(), project));
            }
            testDistributionConfig.getProcessedResources().register(
                "pluginUnderTestMetadata",
                (Action<ProcessedResourcesSpec> & Serializable) processedResourcesSpec -> processedResourcesSpec.getFiles().from(project.getTasks().getByName("pluginUnderTestMetadata").getOutputs())
            );
        });
    }

    private static void addExecuterCheck(Test test, Provider<Boolean> useCustomExecutionInfrastructure) {
        // The check runs after the task's own test action, so it inspects the executer that was
        // actually in place.
        test.doLast(new ExecuterConflictCheck(useCustomExecutionInfrastructure));
    }

    private static class ExecuterConflictCheck implements Action<Task> {

        private final Provider<Boolean> useCustomExecutionInfrastructure;

        ExecuterConflictCheck(Provider<Boolean> useCustomExecutionInfrastructure) {
            this.useCustomExecutionInfrastructure = useCustomExecutionInfrastructure;
        }

        public void verifyExecuter(Task task) {
            // Nothing is checked when the flag is false. The executer currently configured on the
            // task is rebuilt and inspected; anything other than AccelerationTestExecuter means it
            // was replaced, and the retry plugin's executer gets its own message.
            if (useCustomExecutionInfrastructure.get()) {
                TestExecuter<?> testExecuter = createExecuter((Test) task);
                if (!(testExecuter instanceof AccelerationTestExecuter)) {
                    if (retryExecuterClassName().equals(testExecuter.getClass().getName())) {
                        throw new GradleException("The Test Retry plugin is conflicting with the Gradle Enterprise plugin. Please upgrade the Test Retry plugin to version 1.1.4 or later.");
                    } else {
                        throw new GradleException("Another plugin is conflicting with the Gradle Enterprise plugin and has replaced the TestExecuter with its own implementation of type " + testExecuter.getClass().getName() + ". Please either remove the conflicting plugin or disable Test Distribution and Predictive Test Selection for this task.");
                    }
                }
            }
        }

        private static TestExecuter<JvmTestExecutionSpec> createExecuter(Test task) {
            return Objects.requireNonNull(AccelerationTaskExtension.of(task).createTestExecuter());
        }

        private static String retryExecuterClassName() {
            // Produces the dotted class name by replacing each underscore with a dot.
            return "org_gradle_testretry_internal_RetryTestExecuter".replace('_', '.');
        }

        @Override
        public void execute(Object task) {
            verifyExecuter((Task) task);
        }
    }

    private static class TestFeatureArguments implements CommandLineArgumentProvider {

        private final TestDistributionExtensionInternal distribution;
        private final PredictiveTestSelectionExtensionInternal selection;

        private TestFeatureArguments(TestDistributionExtensionInternal distribution, PredictiveTestSelectionExtensionInternal selection) {
            this.distribution = distribution;
            this.selection = selection;
        }

        @Nested
        public TestDistributionExtensionInternal getDistribution() {
            return distribution;
        }

        @Nested
        public PredictiveTestSelectionExtensionInternal getSelection() {
            return selection;
        }

        @Override
        public Iterable<String> asArguments() {
            return Collections.emptyList();
        }
    }

    public static class ExecuterInstaller implements Action<Task> {
        private final ObjectFactory objectFactory;
        private final TestDistributionConfig distribution;
        private final TestSelectionConfig selection;
        private final Provider<Boolean> useCustomExecutionInfrastructure;
        private final Provider<TestAccelerationService> testAccelerationServiceProvider;
        private final Provider<StateAccess> stateAccessProvider;
        private final Provider<Object> testRetryExtension;
        private final Provider<JacocoTaskExtension> jacocoTaskExtension;

        @Inject
        public ExecuterInstaller(
            ObjectFactory objectFactory,
            TestDistributionConfig distribution,
            TestSelectionConfig selection,
            Provider<Boolean> useCustomExecutionInfrastructure,
            Provider<TestAccelerationService> testAccelerationServiceProvider,
            Provider<StateAccess> stateAccessProvider,
            Provider<Object> testRetryExtension,
            Provider<JacocoTaskExtension> jacocoTaskExtension
        ) {
            this.objectFactory = objectFactory;
            this.distribution = distribution;
            this.selection = selection;
            this.useCustomExecutionInfrastructure = useCustomExecutionInfrastructure;
            this.testAccelerationServiceProvider = testAccelerationServiceProvider;
            this.stateAccessProvider = stateAccessProvider;
            this.testRetryExtension = testRetryExtension;
            this.jacocoTaskExtension = jacocoTaskExtension;
        }

        public void runIfEnabled(Task task) {
            // If nothing read the flag earlier, reading it here runs the fallback decision, so
            // configuration errors surface when the task executes.
            if (useCustomExecutionInfrastructure.get()) {
                installExecuter((Test) task);
            }
        }

        private void installExecuter(Test task) {
            // The acceleration service is resolved eagerly here, while state access, retry and
            // JaCoCo are passed on as providers.
            AccelerationTaskExtension.of(task).setTestExecuter(objectFactory.newInstance(
                AccelerationTestExecuter.class,
                task,
                distribution,
                selection,
                testAccelerationServiceProvider.get(),
                stateAccessProvider,
                testRetryExtension,
                jacocoTaskExtension
            ));
        }

        @Override
        public void execute(Object task) {
            runIfEnabled((Task) task);
        }
    }
}
