/*
 * Part of the test distribution broker stand-in (see BrokerStub): the one agent it plays for a
 * build. A real agent is another machine that starts a test JVM per session; this one takes the
 * session's input files the client uploads (asking for each by its content hash), runs the
 * partitions with the JUnit Platform launcher on them (PartitionRunner) in the stand-in's JVM, and
 * streams the tests' starts, output and ends back as the client's launcher messages.
 */
package com.torronix.stub.broker;

import com.torronix.enterprise.java.cancellation.CancellationToken;
import com.torronix.enterprise.testacceleration.client.model.TestExecution;
import com.torronix.enterprise.testdistribution.agent.launcher.codec.MessageCodec;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionClosedMessage;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionOpenFailedMessage;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionOpenedMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.BrokerEnvelope;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.RequestFileCommand;
import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.broker.protocol.transfer.Archives;
import com.torronix.enterprise.testdistribution.common.payload.PayloadCodec;
import com.torronix.enterprise.testdistribution.jvmargs.CloseSessionMessage;
import com.torronix.enterprise.testdistribution.jvmargs.ExecutePartitionMessage;
import com.torronix.enterprise.testdistribution.jvmargs.RequiredFile;
import com.torronix.enterprise.testdistribution.jvmargs.SessionOpenMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecutionFailedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecutionResultMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FileRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputChannel;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SerializedFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutcome;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutput;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestStarted;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

final class StubAgent {

    private final SubscriptionId subscription;
    private final Uploads uploads;
    private final Path workDir;
    private final Consumer<BrokerMessage> toBuild;
    private final Consumer<LauncherMessage> toClient;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(runnable -> {
        Thread agentThread = new Thread(runnable, "broker stand-in agent");
        agentThread.setDaemon(true);
        return agentThread;
    });
    private List<Path> classpath = Collections.emptyList();

    /**
     * @param toBuild sends a broker message on the build's message channel
     * @param toClient sends a launcher message on this agent's channel
     */
    StubAgent(SubscriptionId subscription, Uploads uploads, Path workDir, Consumer<BrokerMessage> toBuild, Consumer<LauncherMessage> toClient) {
        this.subscription = subscription;
        this.uploads = uploads;
        this.workDir = workDir;
        this.toBuild = toBuild;
        this.toClient = toClient;
    }

    /**
     * A message on this agent's channel: the envelope of a launcher message. Handled one after the
     * other, off the connection's thread.
     */
    void onMessage(Object message) {
        if (message instanceof BrokerEnvelope) {
            LauncherMessage launcherMessage = MessageCodec.instance().decode(((BrokerEnvelope) message).payload().data());
            thread.execute(() -> handle(launcherMessage));
        }
    }

    void stop() {
        thread.shutdownNow();
    }

    private void handle(LauncherMessage message) {
        if (message instanceof SessionOpenMessage) {
            openSession((SessionOpenMessage) message);
        } else if (message instanceof ExecutePartitionMessage) {
            execute((ExecutePartitionMessage) message);
        } else if (message instanceof CloseSessionMessage) {
            classpath = Collections.emptyList();
            toClient.accept(SessionClosedMessage.create());
        }
    }

    /**
     * Asks the build for each file of the session's classpath, waits for its upload, unpacks
     * directories, and keeps the classpath in the build's order.
     */
    private void openSession(SessionOpenMessage message) {
        try {
            Map<String, Path> localPaths = new HashMap<>();
            for (RequiredFile file : message.getLaunchOptions().getRequiredFiles()) {
                String token = uploads.newToken(file.getContentHash().getValue());
                CompletableFuture<Path> upload = uploads.expect(token);
                toBuild.accept(RequestFileCommand.of(subscription, file.getContentHash(), token));
                Path uploaded = upload.get(60, TimeUnit.SECONDS);
                Path local = workDir.resolve("agent").resolve(token);
                if (file.isDirectory()) {
                    try (InputStream input = Files.newInputStream(uploaded)) {
                        Archives.extract(input, true, local, new CancellationToken());
                    }
                } else {
                    local = uploaded;
                }
                localPaths.put(file.getClientPath().getPath(), local);
            }
            classpath = message.getLaunchOptions().getClasspath().stream()
                .map(localPaths::get)
                .filter(path -> path != null)
                .collect(Collectors.toList());
            toClient.accept(SessionOpenedMessage.create());
        } catch (Exception e) {
            toClient.accept(SessionOpenFailedMessage.create(SerializedFailure.from(e)));
        }
    }

    private void execute(ExecutePartitionMessage message) {
        TestId executionTestId = TestExecution.testIdOf(message.getPartitionId());
        Set<TestIdentifier> partitionTests = message.getRequest().getTestPlan().getTestIds();
        Set<String> failedClasses = new LinkedHashSet<>();
        Map<String, String> classNames = new HashMap<>();
        try {
            PartitionRunner.run(classpath, partitionTests.stream().map(TestIdentifier::getValue).collect(Collectors.toList()),
                message.getRequest().getConfigurationParameters(), new PartitionRunner.Events() {
                    @Override
                    public void started(String id, String parentId, String displayName, String className, String methodName) {
                        classNames.put(id, className);
                        TestInfo info = methodName != null
                            ? TestInfo.create(TestInfo.Type.TEST, methodName, displayName, parentId == null ? null : TestId.of(parentId))
                            : TestInfo.create(TestInfo.Type.CONTAINER, className != null ? className : displayName, displayName, parentId == null ? null : TestId.of(parentId));
                        toClient.accept(FileRequestMessage.create(executionTestId, TestStarted.create(Instant.now(), TestId.of(id), info, Thread.currentThread().getId())));
                    }

                    @Override
                    public void output(String id, boolean stdErr, String text) {
                        toClient.accept(WorkerRequestMessage.create(executionTestId,
                            TestOutput.create(Instant.now(), TestId.of(id), stdErr ? JvmOutputChannel.Channel.STD_ERR : JvmOutputChannel.Channel.STD_OUT, text)));
                    }

                    @Override
                    public void finished(String id, String status, Throwable failure) {
                        TestOutcome outcome;
                        if ("SUCCESSFUL".equals(status)) {
                            outcome = TestOutcome.create(TestOutcome.Outcome.PASSED);
                        } else if ("FAILED".equals(status)) {
                            outcome = failure == null ? TestOutcome.create(TestOutcome.Outcome.FAILED) : TestOutcome.failed(TestFailure.create(SerializedFailure.from(failure)));
                            if (classNames.get(id) != null) {
                                failedClasses.add(classNames.get(id));
                            }
                        } else {
                            outcome = TestOutcome.create(TestOutcome.Outcome.SKIPPED);
                        }
                        toClient.accept(TestRequestMessage.create(executionTestId, TestId.of(id), outcome));
                    }
                });
            Set<TestIdentifier> failed = partitionTests.stream()
                .filter(test -> failedClasses.stream().anyMatch(className -> test.getValue().equals(className) || test.getValue().contains("[class:" + className + "]")))
                .collect(Collectors.toCollection(LinkedHashSet::new));
            toClient.accept(ExecutionResultMessage.create(failedClasses.isEmpty(), 0, failed, Collections.emptySet()));
        } catch (RuntimeException | LinkageError e) {
            toClient.accept(ExecutionFailedMessage.create(SerializedFailure.from(e), false));
        }
    }

    /**
     * Encodes a launcher message as the envelope the agent channel carries.
     */
    static BrokerEnvelope envelope(LauncherMessage message) {
        return BrokerEnvelope.of(PayloadCodec.wrap(MessageCodec.instance().encode(message)));
    }

    /**
     * The uploads the stand-in waits for, by the token it handed out.
     */
    static final class Uploads {

        private final Map<String, CompletableFuture<Path>> expected = new java.util.concurrent.ConcurrentHashMap<>();
        private final java.util.concurrent.atomic.AtomicInteger counter = new java.util.concurrent.atomic.AtomicInteger();

        String newToken(String hash) {
            return hash.substring(0, Math.min(12, hash.length())) + "-" + counter.incrementAndGet();
        }

        CompletableFuture<Path> expect(String token) {
            return expected.computeIfAbsent(token, ignored -> new CompletableFuture<>());
        }

        void arrived(String token, Path file) {
            expect(token).complete(file);
        }

    }

}
