package com.torronix.develocity.agent.gradle;

import com.torronix.enterprise.java.cancellation.CancellationToken;
import com.torronix.enterprise.testacceleration.client.agent.SessionInfo;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValuesService;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionEventListener;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionOptions;
import com.torronix.enterprise.testacceleration.client.execution.PartitionedExecution;
import com.torronix.enterprise.testacceleration.client.execution.PartitionedTestExecutor;
import com.torronix.enterprise.testacceleration.client.execution.Partitioning;
import com.torronix.enterprise.testacceleration.client.execution.SessionClosedEvent;
import com.torronix.enterprise.testacceleration.client.execution.SessionEvents;
import com.torronix.enterprise.testacceleration.client.execution.TestRequest;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testacceleration.client.executor.event.TestPartitionEvent;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testacceleration.client.executor.remote.RemoteExecutors;
import com.torronix.enterprise.testacceleration.client.model.TestExecution;
import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.enterprise.testdistribution.jvmargs.ExecutorSpec;
import com.torronix.enterprise.testdistribution.jvmargs.JavaExecutableSpec;
import com.torronix.enterprise.testdistribution.jvmargs.RemoteJvmArgs;
import com.torronix.enterprise.testdistribution.jvmargs.RequiredFile;
import com.torronix.enterprise.testdistribution.launcher.SessionOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FileRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;
import com.torronix.example.greeting.GreetingChecks;
import com.torronix.stub.broker.BrokerStub;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import ratpack.server.RatpackServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(120)
class RemoteTestExecutionTest {

    @TempDir
    Path dir;

    @Test
    void aPartitionRunsOnTheBrokersAgentOnTheUploadedClassesAndItsTestsComeBack() throws Exception {
        File classes = new File(GreetingChecks.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        ExecutorSpec spec = ExecutorSpec.create(dir.toString(), List.of(classes.getPath()), List.of(), JavaExecutableSpec.create("java"), RemoteJvmArgs.empty(),
                Map.of(), Map.of(), false)
            .withRequiredFiles(List.of(RequiredFile.create(FileHasher.SHA_256.hash(classes.toPath()), classes, true)));
        Set<TestIdentifier> tests = Set.of(TestIdentifier.of(GreetingChecks.class.getName()));
        List<String> events = new CopyOnWriteArrayList<>();
        Map<String, String> outcomes = new ConcurrentHashMap<>();
        RatpackServer broker = BrokerStub.start(0, dir.resolve("broker"));
        try {
            TestRequest request = new TestRequest(TestPlan.create(tests), new Partitioning(true, 0, 1, null), Duration.ofMinutes(1), Map.of(),
                RetryConfig.of(0, 0, false), new ExecutionOptions(Duration.ofSeconds(30), null, null), null);
            PartitionedExecution execution = PartitionedExecution.create(request, tests, 1, null, new Recording(events, outcomes), new Waiting(), new CancellationToken(), Clock.systemUTC());
            try (RemoteExecutors executors = RemoteExecutors.start(URI.create("http://localhost:" + broker.getBindPort()), SubscriptionId.of("build-1:test"), 1, spec,
                SessionOptions.create(":test"), UserAgent.of("test", "1.0"), new Recording(events, outcomes), new ExecutorProvider.ExecutorProviderListener() {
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
                }, CustomValuesService.NOOP, Clock.systemUTC())) {
                execution.run(new PartitionedTestExecutor(null, new Recording(events, outcomes), Clock.systemUTC()));
            }
        } finally {
            broker.stop();
        }

        assertEquals("PASSED", outcomes.get("greetsByName"), outcomes.toString());
        assertTrue(outcomes.get("greetsInFrench").startsWith("FAILED org.opentest4j.AssertionFailedError: expected: <Bonjour, Ada>"), outcomes.toString());
        assertEquals("SKIPPED", outcomes.get("greetsInKlingon"), outcomes.toString());
        assertTrue(events.contains("output greeting Ada in French"), events.toString());
    }

    private static final class Waiting implements ExecutorSubscription {
        @Override
        public boolean fallbackToLocal() {
            return false;
        }

        @Override
        public boolean canKeepWaiting() {
            return true;
        }
    }

    /**
     * Keeps the outcome of each test method by its name.
     */
    private static final class Recording implements ExecutionEventListener {
        private final List<String> events;
        private final Map<String, String> outcomes;
        private final Map<String, String> names = new ConcurrentHashMap<>();

        Recording(List<String> events, Map<String, String> outcomes) {
            this.events = events;
            this.outcomes = outcomes;
        }

        @Override
        public void publishOpening(SessionEvents event) {
        }

        @Override
        public void publishOpened(SessionEvents event) {
        }

        @Override
        public void publishSession(JvmOutputMessage output, SessionInfo session) {
        }

        @Override
        public void publishClosing(SessionEvents event) {
        }

        @Override
        public void publishClosed(SessionClosedEvent event) {
            events.add("closed " + event.getOutcome());
        }

        @Override
        public void publish(TestPartitionEvent event) {
        }

        @Override
        public void onPartitionStart(TestExecution execution, PartitionStartEvent event) {
            events.add("partition " + event.getPartitionId());
        }

        @Override
        public void onFileRequest(TestExecution execution, FileRequestMessage event) {
            names.put(event.getTestId().getValue(), event.getStarted().getTestInfo().getTechnicalName());
        }

        @Override
        public void onWorkerRequest(TestExecution execution, WorkerRequestMessage event) {
            events.add("output " + event.getOutput().getMessage().trim());
        }

        @Override
        public void onTestRequest(TestExecution execution, TestRequestMessage event) {
            String name = names.get(event.getTestId().getValue());
            outcomes.put(name, event.getOutcome().getOutcome() + event.getOutcome().getFailure().map(failure -> " " + failure.getFailure()).orElse(""));
        }

        @Override
        public void onTestResult(TestExecution execution, TestExecutionResult event) {
            events.add("result " + event.outcome().status());
        }

        @Override
        public void onExecutionEvent(ExecutionEvent event) {
        }
    }
}
