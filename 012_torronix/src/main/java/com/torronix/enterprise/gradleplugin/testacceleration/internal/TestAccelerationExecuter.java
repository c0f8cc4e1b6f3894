/*
 * Each execute call works out the selection and distribution servers and their access keys, then
 * asks the shared service for a client. It filters the candidate class names through selection and
 * narrows the spec before the run. The remote path keeps state across retries: RemoteRun replaces
 * its class set with the classes FailedClassesRecorder saw fail, so each retry round sends only
 * those. Local runs and stopNow go to the delegate, which the constructor unwraps. A second
 * executer built for the task therefore wraps the same delegate rather than the first executer.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfiguration;
import com.torronix.enterprise.gradleplugin.predictivetestselection.internal.PredictiveTestSelectionConfig;
import com.torronix.enterprise.gradleplugin.predictivetestselection.internal.PredictiveTestSelectionStep;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.retry.RetryConfigurer;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.testtask.TestAccelerationTestTasks;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionConfig;
import com.torronix.enterprise.gradleplugin.testretry.impl.RetryExtensionAdapter;
import com.torronix.enterprise.testacceleration.client.TestAccelerationClient;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testacceleration.client.listener.TestAccelerationListenerAdapter;
import com.torronix.enterprise.testacceleration.client.remote.RemoteOutputFragmentsListener;
import com.torronix.enterprise.testacceleration.client.selection.SelectionServerOptions;
import com.torronix.scan.plugin.internal.GradleAccessKeyRegistryLoader;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.dep.org.gradle.testretry.internal.executer.RetryTestExecuter;
import com.torronix.scan.plugin.internal.testreporting.TestEventListener;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.gradle.api.file.FileTree;
import org.gradle.api.internal.TaskInternal;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.internal.project.taskfactory.TaskIdentity;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;
import org.gradle.api.tasks.testing.Test;
import org.gradle.api.tasks.testing.TestFailure;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.gradle.internal.reflect.Instantiator;
import org.gradle.internal.service.ServiceRegistry;
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension;
import org.gradle.util.GradleVersion;

/**
 * The executer of a Test task that uses Test Distribution or Predictive Test Selection. For one run
 * it takes the task's candidate test classes, narrows them to those the selection server chooses
 * when selection is on, and runs them on the remote agents when distribution is on, else through
 * the task's own executer with the spec narrowed to them. The failed tests of a run are run again
 * as the task's testRetry block says, unless retry is turned off as for {@link RetryConfigurer}.
 */
public class TestAccelerationExecuter implements TestExecuter<JvmTestExecutionSpec> {

    private final ObjectFactory objects;
    private final Test test;
    private final TestDistributionConfig distribution;
    private final PredictiveTestSelectionConfig selection;
    private final TestAccelerationService service;
    /**
     * Empty when the build has no Develocity state; every direct read in this class checks
     * isPresent before get.
     */
    private final Provider<StateAccess.TestAccelerationState> stateAccess;
    private final TestRetryConfiguration testRetry;
    /**
     * Asked by server host only when the block configures no key; see accessKey.
     */
    private final GradleAccessKeyRegistryLoader accessKeys;
    private final ServiceRegistry services;
    private final ProviderFactory providers;
    // The executer the task had before this one was installed: the local run goes through it.
    private final TestExecuter<JvmTestExecutionSpec> delegate;

    @Inject
    public TestAccelerationExecuter(
        ObjectFactory objects,
        Test test,
        TestDistributionConfig distribution,
        PredictiveTestSelectionConfig selection,
        TestAccelerationService service,
        Provider<StateAccess.TestAccelerationState> stateAccess,
        TestRetryConfiguration testRetry,
        Provider<JacocoTaskExtension> jacocoTaskExtension,
        GradleAccessKeyRegistryLoader accessKeys,
        RemoteOutputFragmentsListener remoteOutputFragmentsListener
    ) {
        this.objects = objects;
        this.test = test;
        this.distribution = distribution;
        this.selection = selection;
        this.service = service;
        this.stateAccess = stateAccess;
        this.testRetry = testRetry;
        this.accessKeys = accessKeys;
        // Taken once here; they supply the Instantiator for retries and are handed to the service
        // when a client is built.
        this.services = ((ProjectInternal) test.getProject()).getServices();
        this.providers = test.getProject().getProviders();
        // A task run again in the same build still has the executer of its last run: the one that wraps is taken.
        TestExecuter<JvmTestExecutionSpec> current = TestAccelerationTestTasks.of(test).createTestExecuter();
        // Example: on the first run createTestExecuter gives Gradle's executer E, so delegate is
        // E. On a later run it gives the earlier instance of this class, whose delegate E is
        // taken, so delegate stays E.
        this.delegate = current instanceof TestAccelerationExecuter ? ((TestAccelerationExecuter) current).delegate : current;
    }

    @Override
    public void execute(JvmTestExecutionSpec spec, TestResultProcessor processor) {
        // Read with get, so the enabled property must have a value here; selection goes through
        // its own resolved getter.
        boolean distributionEnabled = distribution.getEnabled().get();
        boolean selectionEnabled = selection.getEnabledResolved();
        // A disabled feature gets a null server; for distribution this also leaves the key null,
        // since accessKey returns the configured null without a lookup.
        URI distributionServer = distributionEnabled ? serverOrDefault(distribution.getServerResolved()) : null;
        URI selectionServer = selectionEnabled ? serverOrDefault(selection.getServerResolved()) : null;
        String distributionAccessKey = accessKey(distributionServer, null);
        // The distribution key is kept in a local because RemoteRun sends the same key to the
        // broker. For selection, a key set in the block takes precedence over the registry.
        TestAccelerationClient client = service.get(
            DistributionServerOptions.of(distributionServer, isAllowUntrustedServer(), distributionAccessKey),
            SelectionServerOptions.of(selectionServer, selection.getAllowUntrustedServerResolved(), accessKey(selectionServer, selection.getAccessKeyResolved())),
            UserOptions.of(Collections.emptyMap()),
            services,
            Collections.emptyList(),
            stateAccess.map(state -> (StateAccess.State) state)
        ).client();

        // Selection can only pick among the top-level class names found here.
        Set<String> testClasses = candidateClasses(spec);
        if (selectionEnabled) {
            // The returned set replaces the candidates both for narrowing the spec and for the
            // remote run.
            testClasses = PredictiveTestSelectionStep.select(client, selection, spec, testClasses, test.getProject().getRootProject().getName(), test.getPath(),
                test.getLogger(), scanListener());
        }
        // The narrowed spec carries the selection on the local path too, where the delegate sees
        // only the chosen class files.
        JvmTestExecutionSpec selectedSpec = narrow(spec, testClasses);
        // A resolved maximum of zero remote executors sends the run to the delegate even with
        // distribution on; null or any other value runs remotely. Example: enabled with max 0
        // takes the local path, enabled with max 4 takes RemoteRun.
        TestExecuter<JvmTestExecutionSpec> run = distributionEnabled && !Integer.valueOf(0).equals(distribution.getMaxRemoteExecutorsResolved())
            ? new RemoteRun(client, testClasses, distributionAccessKey)
            : delegate;

        // Retry wraps whichever run was chosen; a zero maxRetries, or retry turned off through
        // RetryConfigurer, runs it once without a wrapper.
        if (testRetry.getMaxRetries().get() > 0 && !RetryConfigurer.isRetryDisabled()) {
            RetryTestExecuter retrying = new RetryTestExecuter(test, new RetryExtensionAdapter(providers, testRetry, GradleVersion.current()), run,
                services.get(Instantiator.class), objects, test.getTestClassesDirs().getFiles(), test.getClasspath().getFiles());
            retrying.execute(selectedSpec, processor);
            // Must follow execute, since it acts on the outcome of the retry rounds just run.
            retrying.failWithNonRetriedTestsIfAny();
        } else {
            run.execute(selectedSpec, processor);
        }
    }

    @Override
    public void stopNow() {
        // Only the delegate is stopped; RemoteRun's stopNow does nothing.
        delegate.stopNow();
    }

    /**
     * The server of the task's block, else the develocity server of the build.
     */
    private URI serverOrDefault(URI server) {
        if (server != null) {
            return server;
        }
        // With no build state, or a state without a server, the result is null.
        String buildServer = stateAccess.isPresent() ? stateAccess.get().getServer() : null;
        return buildServer == null ? null : URI.create(buildServer);
    }

    /**
     * What the task's selection and distribution tell the scan, when the build has one.
     */
    private TestAccelerationListenerAdapter scanListener() {
        // Without a scan listener, an adapter with nothing overridden is returned, so callers
        // report without null checks.
        TestEventListener listener = stateAccess.isPresent() ? stateAccess.get().services().testEvents : null;
        if (listener == null) {
            return new TestAccelerationListenerAdapter() {
            };
        }
        TaskIdentity<?> identity = ((TaskInternal) test).getTaskIdentity();
        // Events are keyed by the task's build path, task path and id, which ties them to this
        // task in the scan.
        return new TestAccelerationEventBridge(listener, TaskKey.of(identity.getBuildPath(), identity.getTaskPath(), identity.getId()));
    }

    private boolean isAllowUntrustedServer() {
        // False without build state, so an untrusted distribution server is allowed only when the
        // build's state allows it.
        return stateAccess.isPresent() && stateAccess.get().isAllowUntrustedServer();
    }

    /**
     * A configured key wins even when there is no server. Otherwise the registry is asked for the
     * key of the server's host, and no stored key gives null. Example: a server with host h and
     * nothing configured looks up the key for h.
     */
    private String accessKey(URI server, String configured) {
        if (configured != null || server == null) {
            return configured;
        }
        return accessKeys.load(server.getHost()).orElse(null);
    }

    /**
     * The test classes of the spec's candidate class files, nested classes left out.
     */
    private static Set<String> candidateClasses(JvmTestExecutionSpec spec) {
        // Insertion order is kept and duplicates collapse, so names reach selection and the remote
        // plan in the order the tree is visited.
        Set<String> classes = new LinkedHashSet<>();
        spec.getCandidateClassFiles().visit(file -> {
            String path = file.getRelativePath().getPathString();
            // Directories, non-class files and nested classes (any $ in the path) are skipped;
            // a/b/C.class becomes a.b.C.
            if (!file.isDirectory() && path.endsWith(".class") && !path.contains("$")) {
                classes.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
            }
        });
        return classes;
    }

    /**
     * The spec with only the class files of the given classes (with their nested classes) as candidates.
     */
    private static JvmTestExecutionSpec narrow(JvmTestExecutionSpec spec, Set<String> classes) {
        FileTree candidates = spec.getCandidateClassFiles().matching(patterns -> {
            // Excluding everything is needed because a pattern set with no includes would keep
            // every file.
            if (classes.isEmpty()) {
                patterns.exclude("**");
            }
            classes.forEach(name -> {
                String path = name.replace('.', '/');
                // Each class brings its own file and those of its nested classes: a.b.C gives
                // a/b/C.class and a/b/C$*.class.
                patterns.include(path + ".class", path + "$*.class");
            });
        });
        // Everything except the candidates is copied from the spec, so the delegate runs with the
        // same settings but fewer classes.
        return new JvmTestExecutionSpec(spec.getTestFramework(), spec.getClasspath(), spec.getModulePath(), candidates, spec.isScanForTestClasses(),
            spec.getTestClassesDirs(), spec.getPath(), spec.getIdentityPath(), spec.getForkEvery(), spec.getJavaForkOptions(), spec.getMaxParallelForks(),
            spec.getPreviousFailedTestClasses(), spec.getTestIsModule());
    }

    /**
     * One run of the chosen classes on the remote agents. A run that follows a failed one (a retry)
     * runs again the classes whose tests failed in it.
     */
    private final class RemoteRun implements TestExecuter<JvmTestExecutionSpec> {
        private final TestAccelerationClient client;
        private final String accessKey;
        /**
         * Not final: each execute swaps it for the classes that failed in that run. The first call
         * runs the selection, and each later call runs the failures of the call before.
         */
        private Set<String> testClasses;

        RemoteRun(TestAccelerationClient client, Set<String> testClasses, String accessKey) {
            this.client = client;
            this.testClasses = testClasses;
            this.accessKey = accessKey;
        }

        @Override
        public void execute(JvmTestExecutionSpec spec, TestResultProcessor processor) {
            // A fresh set for each run, filled by the recorder while the run reports; it becomes
            // the next class list even when empty.
            Set<String> failedClasses = new LinkedHashSet<>();
            RemoteTestRun.run(client, distribution, spec, testClasses, accessKey, new FailedClassesRecorder(processor, failedClasses), scanListener());
            // Skipped if the run throws, so the class list then stays as it was.
            testClasses = failedClasses;
        }

        /**
         * Nothing is held here to stop; the remote run ends when RemoteTestRun.run returns.
         */
        @Override
        public void stopNow() {
        }
    }

    /**
     * Passes a run's events on and keeps the classes of the tests that failed.
     */
    private static final class FailedClassesRecorder implements TestResultProcessor {
        private final TestResultProcessor target;
        private final Set<String> failedClasses;
        /**
         * Descriptors by test id, filled in started, so that failure can find the class of a
         * failed test.
         */
        private final Map<Object, TestDescriptorInternal> tests = new ConcurrentHashMap<>();

        FailedClassesRecorder(TestResultProcessor target, Set<String> failedClasses) {
            this.target = target;
            this.failedClasses = failedClasses;
        }

        @Override
        public void started(TestDescriptorInternal test, TestStartEvent event) {
            // Recorded before passing on, so a failure reported right after the start can already
            // be matched.
            tests.put(test.getId(), test);
            target.started(test, event);
        }

        @Override
        public void completed(Object testId, TestCompleteEvent event) {
            target.completed(testId, event);
        }

        @Override
        public void output(Object testId, TestOutputEvent event) {
            target.output(testId, event);
        }

        @Override
        public void failure(Object testId, TestFailure failure) {
            TestDescriptorInternal test = tests.get(testId);
            // Failures of ids never started, or of descriptors without a class name, add nothing.
            if (test != null && test.getClassName() != null) {
                // Locked on the set itself because the caller's LinkedHashSet is not thread-safe
                // and is read back once the run returns.
                synchronized (failedClasses) {
                    failedClasses.add(test.getClassName());
                }
            }
            target.failure(testId, failure);
        }
    }
}
