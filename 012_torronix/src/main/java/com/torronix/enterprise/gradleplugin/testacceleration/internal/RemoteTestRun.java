package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionConfig;
import com.torronix.enterprise.java.cancellation.CancellationToken;
import com.torronix.enterprise.testacceleration.client.TestAccelerationClient;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValuesService;
import com.torronix.enterprise.testacceleration.client.execution.DistributionSettings;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionOptions;
import com.torronix.enterprise.testacceleration.client.execution.PartitionedExecution;
import com.torronix.enterprise.testacceleration.client.execution.PartitionedTestExecutor;
import com.torronix.enterprise.testacceleration.client.execution.Partitioning;
import com.torronix.enterprise.testacceleration.client.execution.TestExecutionConfiguredEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestExecutionSpec;
import com.torronix.enterprise.testacceleration.client.execution.TestRequest;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.executor.event.RemoteExecutorsRequestedEvent;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testacceleration.client.executor.remote.ForkOptionsMapper;
import com.torronix.enterprise.testacceleration.client.executor.remote.RemoteExecutors;
import com.torronix.enterprise.testacceleration.client.listener.TestAccelerationListenerAdapter;
import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.enterprise.testdistribution.jvmargs.ExecutorSpec;
import com.torronix.enterprise.testdistribution.jvmargs.RequiredFile;
import com.torronix.enterprise.testdistribution.launcher.SessionOptions;
import com.torronix.enterprise.testdistribution.launcher.javaexec.Classpath;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

import java.io.File;
import java.net.URI;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.gradle.api.internal.tasks.testing.DefaultTestSuiteDescriptor;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.internal.UncheckedException;
import org.gradle.process.JavaForkOptions;

/**
 * Runs a test task's test classes on the remote executors the distribution server's broker starts
 * for it: the task's test JVM (classpath, JVM arguments, environment, working directory) as the
 * executors' spec with its classpath as their input files, one class per partition, and each test
 * reported to Gradle under a root suite of the run. The scan's listener is told the run's
 * distribution settings, the executors it asks for and each executor assigned.
 */
public final class RemoteTestRun {

    private static final Logger LOGGER = Logging.getLogger(RemoteTestRun.class);

    /**
     * How long a partition may run, and how long to wait each time for a ready session.
     */
    private static final Duration PARTITION_TIMEOUT = Duration.ofMinutes(30);
    private static final Duration SESSION_WAIT = Duration.ofSeconds(30);

    private RemoteTestRun() {
    }

    /**
     * Runs the classes on the task's distribution server (the client's, unless the task names one),
     * sending the access key to it and trusting it as the client's options say; the client's user-data exception when the client has no
     * distribution server.
     */
    public static void run(TestAccelerationClient client, TestDistributionConfig config, JvmTestExecutionSpec spec,
                           Set<String> testClassNames, String accessKey, TestResultProcessor processor, TestAccelerationListenerAdapter scan) {
        DistributionServerOptions options = client.distributionServerOptions();
        URI server = options == null ? null : config.getServerResolved() != null ? config.getServerResolved() : options.server();
        if (server == null) {
            throw client.userDataException("Test distribution of " + spec.getPath() + " requires a Develocity server, but none is configured.");
        }
        run(server, options.allowUntrusted(), accessKey, config.getMaxRemoteExecutorsResolved(), client.buildInvocationId(), spec, testClassNames,
            client.fileHasher(), UserAgent.of(client.clientInfo().name(), client.clientInfo().version()), client.customValues(), client.clock(), processor, scan);
    }

    /**
     * Runs the classes on at most maxRemoteExecutors executors (null: one per partition), under a
     * subscription of the build and task; a failure of the execution is thrown once the reported
     * tests are completed.
     */
    private static void run(URI server, boolean allowUntrusted, String accessKey, Integer maxRemoteExecutors, String buildInvocationId,
                            JvmTestExecutionSpec spec, Set<String> testClassNames, FileHasher fileHasher, UserAgent userAgent,
                            CustomValuesService customValues, Clock clock, TestResultProcessor processor, TestAccelerationListenerAdapter scan) {
        ExecutorSpec executorSpec = ForkOptionsMapper.createExecutorSpec(forkOptions(spec),
            (argument, reason) -> LOGGER.warn("The JVM argument '{}' of {} is not passed to remote executors: {}", argument, spec.getPath(), reason));
        executorSpec = executorSpec.withRequiredFiles(executorSpec.getClasspath().stream()
            .map(File::new)
            .map(file -> RequiredFile.create(fileHasher.hash(file.toPath()), file, file.isDirectory()))
            .collect(Collectors.toList()));
        Set<TestIdentifier> tests = testClassNames.stream().map(TestIdentifier::of).collect(Collectors.toCollection(LinkedHashSet::new));
        TestRequest request = new TestRequest(TestPlan.create(tests), new Partitioning(true, 0, maxRemoteExecutors, null), PARTITION_TIMEOUT,
            Collections.emptyMap(), RetryConfig.of(0, 0, false), new ExecutionOptions(SESSION_WAIT, null, null), null);

        scan.onTestExecutionConfigured(new TestExecutionConfiguredEvent(new TestExecutionSpec(new DistributionSettings(true, 0, maxRemoteExecutors, true, SESSION_WAIT),
            RetryConfig.of(0, 0, false), Collections.emptySet())));
        Object rootId = spec.getIdentityPath() + " remote";
        processor.started(new DefaultTestSuiteDescriptor(rootId, "Gradle Test Run " + spec.getIdentityPath()), new TestStartEvent(clock.millis()));
        TestResultProcessorListener listener = new TestResultProcessorListener(processor, rootId, clock, scan);
        try {
            PartitionedExecution execution = PartitionedExecution.create(request, tests, 1, null, listener, new WaitingSubscription(), new CancellationToken(), clock);
            int executors = maxRemoteExecutors == null ? execution.getPartitionCount() : Math.min(maxRemoteExecutors, execution.getPartitionCount());
            scan.onRemoteExecutorsRequested(new RemoteExecutorsRequestedEvent(executors));
            try (RemoteExecutors ignored = RemoteExecutors.start(server, allowUntrusted, SubscriptionId.of(buildInvocationId + spec.getPath()), executors, executorSpec,
                SessionOptions.create(spec.getPath()), userAgent, accessKey, listener, new ExecutorProvider.ExecutorProviderListener() {
                    @Override
                    public void onExecutorReady(TestExecutor executor) {
                        execution.onExecutorStarted(executor);
                    }

                    @Override
                    public void onFailure(Throwable failure) {
                        execution.onFailure(failure);
                    }

                    @Override
                    public void onError(Throwable cause) {
                        execution.onFailure(cause);
                    }
                }, customValues, clock)) {
                execution.run(new PartitionedTestExecutor(null, listener, clock));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw UncheckedException.throwAsUncheckedException(e);
        } finally {
            listener.completeExecutors();
            processor.completed(rootId, new TestCompleteEvent(clock.millis()));
        }
    }

    /**
     * The task's test JVM: all its JVM arguments (system properties, heap and debugging included) and
     * its environment, as Gradle would fork it.
     */
    private static ForkOptions forkOptions(JvmTestExecutionSpec spec) {
        JavaForkOptions options = spec.getJavaForkOptions();
        List<java.nio.file.Path> classpath = new ArrayList<>();
        spec.getClasspath().forEach(file -> classpath.add(file.toPath()));
        Map<String, String> environment = new LinkedHashMap<>();
        options.getEnvironment().forEach((name, value) -> environment.put(name, String.valueOf(value)));
        return ForkOptions.create(options.getWorkingDir().toPath(), Classpath.of(classpath), Classpath.of(Collections.emptyList()),
            ForkOptions.JavaExecutable.of(new File(options.getExecutable())), options.getAllJvmArgs(), environment, Collections.emptyMap(), options.getDebug());
    }

    /**
     * Keeps waiting for remote executors: the broker's failure to provide them ends the execution.
     */
    private static final class WaitingSubscription implements ExecutorSubscription {
        @Override
        public boolean fallbackToLocal() {
            return false;
        }

        @Override
        public boolean canKeepWaiting() {
            return true;
        }
    }
}
