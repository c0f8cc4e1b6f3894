/*
 * Runs Gradle's RemoteTestRun against a BrokerStub on a free port and records, through Recording,
 * what reaches Gradle's TestResultProcessor. runOn builds a throwaway Gradle project with a Test
 * task whose execution spec points at the compiled GreetingChecks classes. It opens a
 * TestAccelerationClient aimed at the broker, runs the class there and stops the broker in a
 * finally block. The tests cover a normal run, a lost broker connection that resumes on a new one,
 * a reconnection refused with HTTP 403, and an offline client that fails before any event is
 * recorded.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.develocity.agent.gradle.internal.test.DefaultTestDistributionConfiguration;
import com.torronix.develocity.agent.gradle.internal.util.ProviderApiFactory;
import com.torronix.develocity.agent.gradle.test.TestDistributionConfiguration;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionConfig;
import com.torronix.enterprise.testacceleration.client.TestAccelerationClient;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testacceleration.client.listener.TestAccelerationListenerAdapter;
import com.torronix.enterprise.testacceleration.client.selection.SelectionServerOptions;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.example.greeting.GreetingChecks;
import com.torronix.stub.broker.BrokerStub;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gradle.api.Project;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.tasks.testing.Test;
import org.gradle.api.tasks.testing.TestFailure;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import ratpack.server.RatpackServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * This 120-second limit applies to every test in the class, and two of the tests tighten it to 30
 * seconds.
 */
@Timeout(120)
class RemoteTestRunTest {

    @TempDir
    Path dir;

    @org.junit.jupiter.api.Test
    void aTestTasksClassesRunOnTheBrokersAgentAndReachGradlesResultProcessor() throws Exception {
        Recording processor = runOn(BrokerStub.start(0, dir.resolve("broker")));

        // The descriptor tree runs from the root Gradle Test Run :test, to the stub agent's node,
        // to the class, to each method. parents is keyed by name, so these lookups walk that
        // chain.
        assertEquals("Gradle Test Run :test", processor.parents.get("Remote Test Executor broker stand-in agent"), processor.events.toString());
        assertEquals("Remote Test Executor broker stand-in agent", processor.parents.get(GreetingChecks.class.getName()), processor.events.toString());
        assertEquals(GreetingChecks.class.getName(), processor.parents.get("greetsByName"));
        assertEquals("SUCCESS", processor.results.get("greetsByName"));
        assertEquals("FAILURE", processor.results.get("greetsInFrench"));
        // The assertion failure inside GreetingChecks reaches the processor as a raw exception
        // with its message intact.
        assertTrue(processor.events.contains("failure greetsInFrench org.opentest4j.AssertionFailedError: expected: <Bonjour, Ada> but was: <Hello, Ada>"), processor.events.toString());
        // The raw failure keeps its stack frames, down to the line in the GreetingChecks source.
        assertTrue(processor.failureFrames.contains(GreetingChecks.class.getName() + ".greetsInFrench(GreetingChecks.java:23)"), processor.failureFrames.toString());
        assertEquals("SKIPPED", processor.results.get("greetsInKlingon"));
        assertTrue(processor.events.contains("output greetsInFrench greeting Ada in French"), processor.events.toString());
        // The root descriptor is the last to complete, after every method and the class have
        // completed.
        assertEquals("completed Gradle Test Run :test", processor.events.get(processor.events.size() - 1));
    }

    @org.junit.jupiter.api.Test
    @Timeout(30)
    void aRunWhoseBrokerConnectionIsLostCompletesOnTheNewConnection() throws Exception {
        // This uses the same stub flags as the refused-reconnection test, but with 0 where that
        // test passes 403. greetsByName starts twice, once before the connection drops and once on
        // the new connection, and the final results still match a normal run.
        Recording processor = runOn(BrokerStub.start(0, dir.resolve("broker"), true, 0));

        assertEquals(2, processor.events.stream().filter("started greetsByName"::equals).count(), processor.events.toString());
        assertEquals("SUCCESS", processor.results.get("greetsByName"));
        assertEquals("FAILURE", processor.results.get("greetsInFrench"));
        assertEquals("completed Gradle Test Run :test", processor.events.get(processor.events.size() - 1));
    }

    @org.junit.jupiter.api.Test
    @Timeout(30)
    void aRefusedReconnectionFailsTheRunWithTheConnectionError() throws Exception {
        RatpackServer broker = BrokerStub.start(0, dir.resolve("broker"), true, 403);
        // runOn stops the broker in its finally block even though this run throws.
        Exception failure = assertThrows(Exception.class, () -> runOn(broker));

        // The message carries both the HTTP status and the stub's reason text.
        assertTrue(failure.getMessage().contains("refused the connection: HTTP 403: reconnection refused"), failure.toString());
    }

    @org.junit.jupiter.api.Test
    void anOfflineClientRefusesTheRunAsAMistakeOfTheBuild() {
        // This test needs no broker. The spec has an empty classpath and the server URL points at
        // port 1.
        Project project = ProjectBuilder.builder().withProjectDir(dir.toFile()).build();
        Test task = project.getTasks().create("test", Test.class);
        JvmTestExecutionSpec spec = new JvmTestExecutionSpec(null, List.of(), List.of(), null, false, null, ":test",
            org.gradle.util.Path.path(":test"), 0, task, 1, Collections.emptySet(), false);
        TestDistributionConfiguration distribution = project.getObjects().newInstance(DefaultTestDistributionConfiguration.class);
        distribution.getServer().set(URI.create("http://localhost:1"));
        Recording processor = new Recording();
        // The offline client maps user-data errors to IllegalStateException through this factory,
        // which lets assertThrows match that exact type.
        try (TestAccelerationClient client = TestAccelerationClient.offline().userDataExceptionFactory(IllegalStateException::new).build()) {
            IllegalStateException failure = assertThrows(IllegalStateException.class, () -> RemoteTestRun.run(client,
                new TestDistributionConfig(distribution, ProviderApiFactory.getInstance().safeProviderApi(project.getObjects(), project.getProviders())),
                spec, Set.of(GreetingChecks.class.getName()), null, processor, new TestAccelerationListenerAdapter() {
                }));
            assertEquals("Test distribution of :test requires a Develocity server, but none is configured.", failure.getMessage());
        }
        // No event reaches the processor, so the run is refused before any test starts.
        assertEquals(List.of(), processor.events);
    }

    /**
     * Runs the example's GreetingChecks through RemoteTestRun on the broker, which is stopped then.
     */
    private Recording runOn(RatpackServer broker) throws Exception {
        // The code-source location of GreetingChecks is the directory or jar holding its compiled
        // classes, and it becomes the spec's test classpath.
        File classes = new File(GreetingChecks.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Project project = ProjectBuilder.builder().withProjectDir(dir.resolve("project").toFile()).build();
        Test task = project.getTasks().create("test", Test.class);
        // Forked test JVMs use the java executable of the JVM running this test.
        task.setExecutable(new File(System.getProperty("java.home"), "bin/java").getPath());
        task.jvmArgs("-javaagent:" + dir.resolve("agent.jar"));
        JvmTestExecutionSpec spec = new JvmTestExecutionSpec(null, List.of(classes), List.of(), null, false, null, ":test",
            org.gradle.util.Path.path(":test"), 0, task, 1, Collections.emptySet(), false);
        TestDistributionConfiguration distribution = project.getObjects().newInstance(DefaultTestDistributionConfiguration.class);
        // Remote executors are capped at one.
        distribution.getMaxRemoteExecutors().set(1);
        Recording processor = new Recording();
        // The client identifies itself as a Gradle client at version 3.19. It sends the broker the
        // access key "key", has no selection server, uses SHA-256 file hashing and the build id
        // build-1.
        try (TestAccelerationClient client = TestAccelerationClient.builder(ClientInfo.of(BuildToolType.GRADLE, "test-client", BuildAgentVersion.parse("3.19")),
                DistributionServerOptions.of(URI.create("http://localhost:" + broker.getBindPort()), false, "key"), SelectionServerOptions.of(null, false, null),
                UserOptions.of(Map.of()), () -> FileHasher.SHA_256, "build-1").build()) {
            RemoteTestRun.run(client, new TestDistributionConfig(distribution, ProviderApiFactory.getInstance().safeProviderApi(project.getObjects(), project.getProviders())),
                spec, Set.of(GreetingChecks.class.getName()), "key", processor, new TestAccelerationListenerAdapter() {
                });
        } finally {
            // Stopping the broker here runs on both success and failure, so no stub outlives its
            // test.
            broker.stop();
        }
        return processor;
    }

    /**
     * Keeps each descriptor's parent and each test's result by name, and the events in order.
     */
    private static final class Recording implements TestResultProcessor {
        /**
         * Concurrent collections are used so callbacks from any thread can record while the test
         * thread later reads the results.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final Map<String, String> parents = new ConcurrentHashMap<>();
        final Map<String, String> results = new ConcurrentHashMap<>();
        final List<String> failureFrames = new CopyOnWriteArrayList<>();
        /**
         * Maps descriptor ids to names. It is filled on started, because the later callbacks carry
         * only the id.
         */
        private final Map<Object, String> names = new ConcurrentHashMap<>();

        @Override
        public void started(TestDescriptorInternal test, TestStartEvent event) {
            names.put(test.getId(), test.getName());
            // The root descriptor has no parent id, so it never gets an entry in parents.
            if (event.getParentId() != null) {
                // ConcurrentHashMap rejects null values, so this depends on each parent's started
                // arriving before its children's.
                parents.put(test.getName(), names.get(event.getParentId()));
            }
            events.add("started " + test.getName());
        }

        @Override
        public void completed(Object testId, TestCompleteEvent event) {
            // Only completions with a result type are stored, since a null value cannot go into a
            // ConcurrentHashMap.
            if (event.getResultType() != null) {
                results.put(names.get(testId), event.getResultType().name());
            }
            events.add("completed " + names.get(testId));
        }

        @Override
        public void output(Object testId, TestOutputEvent event) {
            // Trimming drops the trailing newline, giving lines such as "output greetsInFrench
            // greeting Ada in French".
            events.add("output " + names.get(testId) + " " + event.getMessage().trim());
        }

        @Override
        public void failure(Object testId, TestFailure failure) {
            events.add("failure " + names.get(testId) + " " + failure.getRawFailure());
            for (StackTraceElement frame : failure.getRawFailure().getStackTrace()) {
                failureFrames.add(frame.toString());
            }
        }
    }
}
