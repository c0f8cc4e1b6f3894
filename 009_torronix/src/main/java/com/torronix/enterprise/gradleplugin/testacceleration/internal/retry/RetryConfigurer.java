/*
 * Sets up test retry on Gradle Test tasks by swapping the task's test executer for a retrying one
 * at execution time, then checking afterwards that the swap held. Both configure paths first check
 * a system property that can turn retry off, wrap the retry settings in a RetryExtensionAdapter,
 * record one of its settings as a task input and add a doFirst/doLast pair. The pair shares one
 * lazily read provider, so replacement and the check happen only when acceleration is off and at
 * least one retry is allowed.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.retry;

import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfiguration;
import com.torronix.develocity.agent.gradle.internal.util.ProviderApi;
import com.torronix.reflect.Adapters;
import com.torronix.reflect.DefaultMethod;
import com.torronix.enterprise.gradleplugin.testretry.TestRetryExtension;
import com.torronix.enterprise.gradleplugin.testretry.impl.DefaultTestRetryExtension;
import com.torronix.enterprise.gradleplugin.testretry.impl.RetryExtensionAdapter;
import com.torronix.obfuscation.KeepMethods;
import com.torronix.scan.plugin.internal.dep.org.gradle.testretry.internal.config.TestRetryTaskExtensionAccessor;
import com.torronix.scan.plugin.internal.dep.org.gradle.testretry.internal.executer.RetryTestExecuter;

import java.io.Serializable;

import org.gradle.api.Action;
import org.gradle.api.GradleException;
import org.gradle.api.Task;
import org.gradle.api.Transformer;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;
import org.gradle.api.tasks.testing.Test;
import org.gradle.internal.classpath.Instrumented;
import org.gradle.internal.reflect.Instantiator;
import org.gradle.util.GradleVersion;

public class RetryConfigurer implements TestRetryConfigurer {

    private static final GradleVersion gradleVersion = GradleVersion.current();

    public static RetryConfigurer create() {
        return new RetryConfigurer();
    }

    /**
     * A separately applied test retry plugin is turned off for a task whose own retry is
     * configured, so that the task's tests are not retried twice.
     */
    public static boolean shouldDeactivateRetryPlugin(TestRetryConfiguration testRetryConfiguration) {
        // Resolves the provider when called; a maximum of zero or less leaves the other plugin
        // active.
        return testRetryConfiguration.getMaxRetries().get() > 0;
    }

    /**
     * The form for a Test task's "develocity" extension: the retry settings come from its testRetry
     * block, and retry is not set up while the task uses custom test execution.
     */
    public void configure(Test testTask, Provider<Boolean> useCustomExecution, ProviderApi providerApi, TestRetryConfiguration testRetryConfiguration) {
        if (isRetryDisabled()) {
            return;
        }
        // Unlike the other overload, this path neither checks for nor registers a retry extension;
        // the configuration object is adapted directly.
        configureExecuter(testTask, useCustomExecution, createAdapter(testRetryConfiguration, testTask));
    }

    @Override
    public void configure(Test testTask, Provider<Boolean> isTestAccelerationEnabled) {
        if (isRetryDisabled()) {
            return;
        }
        // An existing extension named retry makes this call do nothing: no extension, input or
        // task actions are added.
        if (hasRetryExtension(testTask)) {
            testTask.getLogger().info("The Gradle Enterprise Gradle plugin skips registering a retry extension for this project, because it is already present.");
            return;
        }

        TestRetryExtension retryExtension = createRetryExtension(testTask);
        registerRetryExtension(retryExtension, testTask);
        configureExecuter(testTask, isTestAccelerationEnabled, createAdapter(retryExtension, testTask));
    }

    private static void configureExecuter(Test testTask, Provider<Boolean> isTestAccelerationEnabled, RetryExtensionAdapter retryAdapter) {
        addFailOnPassedInput(retryAdapter, testTask);

        ObjectFactory objects = testTask.getProject().getObjects();

        // Example: acceleration enabled gives false; disabled with maxRetries 3 gives true;
        // disabled with 0 gives false. Because it is a map over a provider, the value is worked
        // out when the task actions read it, not here.
        Provider<Boolean> shouldReplaceTestExecutor = isTestAccelerationEnabled.map((Transformer<Boolean, Boolean> & Serializable) enabled -> !enabled && retryAdapter.getMaxRetries() > 0);

        // Both actions share this provider. doFirst runs before the task's tests and doLast after
        // them, so the check sees the executer that was in place for the run.
        testTask.doFirst(new RetryTestExecuterReplacer(shouldReplaceTestExecutor, retryAdapter, objects));
        testTask.doLast(new RetryVerifier(shouldReplaceTestExecutor));
    }

    // a non-empty value other than "true" turns retries off
    public static boolean isRetryDisabled() {
        String property = Instrumented.systemProperty("gradle.enterprise.testretry.enabled", "com.torronix.enterprise.gradleplugin.testacceleration.internal.e.a");
        // Examples: unset or empty leaves retry on; true in any letter case leaves it on because
        // parseBoolean ignores case; false or no turns it off.
        return !(property == null || "".equals(property) || Boolean.parseBoolean(property));
    }

    private static boolean hasRetryExtension(Test testTask) {
        return testTask.getExtensions().findByName("retry") != null;
    }

    private static TestRetryExtension createRetryExtension(Test testTask) {
        return testTask.getProject().getObjects().newInstance(DefaultTestRetryExtension.class);
    }

    private static void registerRetryExtension(TestRetryExtension retryExtension, Test testTask) {
        testTask.getExtensions().add(TestRetryExtension.class, "retry", retryExtension);
    }

    private static RetryExtensionAdapter createAdapter(TestRetryExtension retryExtension, Test testTask) {
        ProviderFactory providers = testTask.getProject().getProviders();
        return new RetryExtensionAdapter(providers, retryExtension, gradleVersion);
    }

    private static void addFailOnPassedInput(RetryExtensionAdapter retryExtensionAdapter, Test testTask) {
        // Added even when retries turn out inactive, so changing only this setting still
        // invalidates the task's up-to-date state.
        testTask.getInputs().property("retry.failOnPassedAfterRetry", retryExtensionAdapter.failOnPassedAfterRetryProvider());
    }

    static class RetryTestExecuterReplacer extends ExecuterReplacingAction {
        private final TestRetryTaskExtensionAccessor extensionAccessor;
        private final ObjectFactory objects;

        RetryTestExecuterReplacer(Provider<Boolean> shouldReplaceTestExecutor, TestRetryTaskExtensionAccessor extensionAccessor, ObjectFactory objectFactory) {
            super(shouldReplaceTestExecutor);
            this.extensionAccessor = extensionAccessor;
            this.objects = objectFactory;
        }

        @Override
        public void applyToTest(Test testTask) {
            TestTaskAdapter adapter = TestTaskAdapter.of(testTask);
            // Wraps the executer the task would have used, so the retrying executer hands the
            // actual test runs to it.
            adapter.setTestExecuter(createRetryExecuter(adapter, extensionAccessor));
        }

        private RetryTestExecuter createRetryExecuter(TestTaskAdapter testTaskAdapter, TestRetryTaskExtensionAccessor extensionAccessor) {
            TestExecuter testExecuter = testTaskAdapter.getTestExecuter();
            Instantiator instantiator = testTaskAdapter.getInstantiator();
            Test test = testTaskAdapter.getTarget();
            // The test class directories and the classpath are resolved to file sets here, at task
            // execution time.
            return new RetryTestExecuter(test, extensionAccessor, testExecuter, instantiator, objects, test.getTestClassesDirs().getFiles(), test.getClasspath().getFiles());
        }
    }

    static class RetryVerifier extends ExecuterReplacingAction {
        RetryVerifier(Provider<Boolean> shouldReplaceTestExecutor) {
            super(shouldReplaceTestExecutor);
        }

        @Override
        public void applyToTest(Test testTask) {
            TestExecuter testExecuter = TestTaskAdapter.of(testTask).getTestExecuter();
            // Also fires when some action that ran after this plugin's doFirst put a different
            // executer in place.
            if (!(testExecuter instanceof RetryTestExecuter)) {
                throw new GradleException("Another plugin is conflicting with the Gradle Enterprise plugin and has replaced the TestExecuter with its own implementation of type " + testExecuter.getClass().getName() + ". Please either remove the conflicting plugin or disable retries for this task.");
            }
            ((RetryTestExecuter) testExecuter).failWithNonRetriedTestsIfAny();
        }
    }

    abstract static class ExecuterReplacingAction implements Action<Task> {
        private final Provider<Boolean> enabled;

        ExecuterReplacingAction(Provider<Boolean> enabled) {
            this.enabled = enabled;
        }

        /**
         * A task that is not a Test is rejected even when the provider is false, because the type
         * check comes first.
         */
        public void applyToTask(Task task) {
            if (task instanceof Test) {
                // Read each time the action runs, so the value reflects execution time rather than
                // configuration time.
                if (enabled.get()) {
                    applyToTest((Test) task);
                }
            } else {
                throw new IllegalArgumentException(String.format("Expected test task, but was %s (name=%s, description=%s)", task.getClass().getName(), task.getName(), task.getDescription()));
            }
        }

        abstract void applyToTest(Test testTask);

        @Override
        public void execute(Task task) {
            applyToTask(task);
        }

        @KeepMethods
        public interface TestTaskAdapter extends Adapters.Adapter<Test> {
            static TestTaskAdapter of(Test testTask) {
                return Adapters.create(testTask, TestTaskAdapter.class);
            }

            TestExecuter<JvmTestExecutionSpec> createTestExecuter();

            /**
             * Forwards to createTestExecuter; both the replacer and the verifier read the current
             * executer through this method.
             */
            @DefaultMethod
            default TestExecuter<JvmTestExecutionSpec> getTestExecuter() {
                return createTestExecuter();
            }

            void setTestExecuter(RetryTestExecuter testExecuter);

            Instantiator getInstantiator();
        }
    }
}
