/*
 * Runs the Develocity plugin's remote build cache end to end inside one JVM. Each test builds an
 * in-process Gradle build through build(...) and points the settings' remote cache at a CacheNode.
 * runCached then asks Gradle's BuildCacheController to load a hand-made key; on a miss it runs the
 * task's actions itself and stores a snapshot of the output. Assertions check the HTTP requests
 * the node records, the log lines captured by wrapping Gradle's SLF4J output listener, and the
 * build-cache events in a dumped scan. startNode and stopNode pair up around every test, so the
 * console listener is put back and the node closed each time.
 */
package com.torronix.develocity.agent.gradle;

import com.sun.net.httpserver.HttpServer;
import com.torronix.develocity.agent.gradle.buildcache.DevelocityBuildCache;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension;
import com.torronix.scan.plugin.internal.service.BuildState;
import com.torronix.stubs.cachenode.CacheNode;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.caching.configuration.internal.BuildCacheConfigurationInternal;
import org.gradle.caching.internal.BuildCacheKeyInternal;
import org.gradle.caching.internal.CacheableEntity;
import org.gradle.caching.internal.controller.BuildCacheController;
import org.gradle.caching.internal.controller.impl.LifecycleAwareBuildCacheController;
import org.gradle.caching.internal.controller.service.BuildCacheLoadResult;
import org.gradle.internal.file.TreeType;
import org.gradle.internal.hash.HashCode;
import org.gradle.internal.hash.Hashing;
import org.gradle.internal.logging.events.LogEvent;
import org.gradle.internal.logging.events.OutputEventListener;
import org.gradle.internal.logging.slf4j.OutputEventListenerBackedLoggerContext;
import org.gradle.internal.vfs.FileSystemAccess;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The remote build cache of the develocity extension against the stand-in cache node. Gradle's
 * own build cache controller takes the settings' buildCache configuration once the settings are
 * configured, creates the remote service through the type the plugin registered, and packs and
 * unpacks a task's outputs.
 */
class RemoteBuildCacheTest {

    /**
     * JUnit creates a fresh directory for each test. Every build in a test gets its own
     * subdirectory but shares "gradle-home" with the others.
     */
    @TempDir
    File dir;

    /**
     * The shared node, closed in stopNode. Tests that need a different size limit or edges open
     * their own node in try-with-resources and leave this one unused.
     */
    private CacheNode node;
    /** In process, Gradle's log goes through its SLF4J context; the test reads it there. */
    private final OutputEventListenerBackedLoggerContext logging = (OutputEventListenerBackedLoggerContext) LoggerFactory.getILoggerFactory();
    /**
     * A StringBuffer, whose appends are synchronized; the output listener installed in startNode
     * appends to it for the rest of the test.
     */
    private final StringBuffer log = new StringBuffer();
    /**
     * Holds the step that reinstalls the original listener, because the wrapper replaces it for
     * the whole test.
     */
    private Runnable restoreLogging;

    @BeforeEach
    void startNode() throws IOException {
        // The third argument caps the entry size: with 4 the PUT below gets 413, while 1 << 20
        // (1048576) lets the small archives here through. The empty map means no edges.
        node = new CacheNode(0, "ci:secret", 1 << 20, Collections.emptyMap());
        // The original listener is captured before the replacement. The wrapper forwards every
        // event to it, so console output keeps flowing and can be restored afterwards.
        OutputEventListener console = logging.getOutputEventListener();
        logging.setOutputEventListener(event -> {
            // Only LogEvent messages are recorded; other output events are forwarded without being
            // recorded.
            if (event instanceof LogEvent) {
                log.append(((LogEvent) event).getMessage()).append('\n');
            }
            console.onOutput(event);
        });
        restoreLogging = () -> logging.setOutputEventListener(console);
    }

    @AfterEach
    void stopNode() {
        // The listener is restored first, so closing the node cannot leave Gradle's logging
        // pointed at this test's buffer.
        restoreLogging.run();
        node.close();
    }

    private String log() {
        return log.toString();
    }

    /**
     * Uses the shared node and leaves the develocity settings untouched.
     */
    private GradleBuildExample build(String name, Action<DevelocityBuildCache> remote) {
        return build(name, node, develocity -> { }, remote);
    }

    /**
     * The order matters. The server is set before the settings action runs, so edge discovery or
     * other settings see it. Push and insecure HTTP are turned on before the remote action runs,
     * so a test can switch them off or replace the server URL.
     */
    private GradleBuildExample build(String name, CacheNode node, Action<DevelocityConfiguration> settings, Action<DevelocityBuildCache> remote) {
        GradleBuildExample build = GradleBuildExample.start(new File(dir, name), new File(dir, "gradle-home"));
        build.gradle.getStartParameter().setBuildCacheEnabled(true);
        DevelocityConfiguration develocity = build.applyPlugin();
        develocity.getServer().set(node.baseUrl());
        settings.execute(develocity);
        // With the local cache off, every load and store in runCached goes to the remote node.
        build.settings.getBuildCache().getLocal().setEnabled(false);
        build.settings.getBuildCache().remote(develocity.getBuildCache(), cache -> {
            cache.setPush(true);
            cache.setAllowInsecureProtocol(true);
            remote.execute(cache);
        });
        return build;
    }

    /**
     * Returns an action that is only applied when the remote cache is configured inside
     * build(...).
     */
    private static Action<DevelocityBuildCache> credentials(String username, String password) {
        return cache -> cache.usernameAndPassword(credentials -> {
            credentials.setUsername(username);
            credentials.setPassword(password);
        });
    }

    /**
     * What Gradle does once the settings are configured: the controller takes the buildCache
     * configuration and creates its services.
     */
    private static BuildCacheController controller(GradleBuildExample build) {
        // Cast needed because configurationAvailable is on the lifecycle-aware type. A test that
        // loads and stores twice in one build takes the controller once and reuses it.
        LifecycleAwareBuildCacheController controller = (LifecycleAwareBuildCacheController) build.gradle.getServices().get(BuildCacheController.class);
        controller.configurationAvailable((BuildCacheConfigurationInternal) build.settings.getBuildCache());
        return controller;
    }

    /**
     * A task writing one file; its cache key comes from its input.
     */
    static Task generateTask(GradleBuildExample build, String input) {
        // Lives under the project's own build directory, so a second build in another directory
        // starts without the file until it is unpacked from the cache.
        File output = new File(build.rootProject.getBuildDir(), "generated.txt");
        // The task is named "generate"; runInTask refers to it by that name.
        Task task = build.rootProject.getTasks().create("generate");
        // This property feeds key(). For the same task path and text, two separate builds produce
        // the same key, which is how the second build hits the first build's entry.
        task.getInputs().property("text", input);
        task.getOutputs().file(output);
        task.doLast(t -> {
            try {
                // The build directory may not exist yet.
                Files.createDirectories(output.getParentFile().toPath());
                Files.write(output.toPath(), input.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // Action cannot throw checked exceptions, so the IOException is wrapped.
                throw new IllegalStateException(e);
            }
        });
        return task;
    }

    private static File output(Task task) {
        // getSingleFile fails unless there is exactly one output file; generateTask declares one.
        return task.getOutputs().getFiles().getSingleFile();
    }

    private static CacheableEntity entity(Task task) {
        return new CacheableEntity() {
            @Override
            public String getIdentity() {
                return task.getPath();
            }

            @Override
            public Class<?> getType() {
                return task.getClass();
            }

            @Override
            public String getDisplayName() {
                return "task '" + task.getPath() + "'";
            }

            @Override
            public void visitOutputTrees(CacheableTreeVisitor visitor) {
                // The tree name "output" must match the key of the snapshot map that runCached
                // passes to store.
                visitor.visitOutputTree("output", TreeType.FILE, output(task));
            }
        };
    }

    private static BuildCacheKeyInternal key(Task task) {
        // The hash comes from the task path and the properties map's string form rather than a
        // full input fingerprint. For example, ":generate" with text "hello cache" gives the same
        // key in any build directory.
        HashCode hash = Hashing.hashString(task.getPath() + task.getInputs().getProperties());
        return new BuildCacheKeyInternal() {
            @Override
            public HashCode getHashCodeInternal() {
                return hash;
            }

            @Override
            public String getHashCode() {
                return hash.toString();
            }

            @Override
            public byte[] toByteArray() {
                return hash.toByteArray();
            }

            @Override
            public String getDisplayName() {
                return hash.toString();
            }
        };
    }

    /**
     * Runs the task unless its outputs load from the cache (FROM-CACHE); after running, its
     * outputs are stored.
     */
    private static boolean runCached(GradleBuildExample build, Task task) {
        return runCached(controller(build), build, task);
    }

    static boolean runCached(BuildCacheController controller, GradleBuildExample build, Task task) {
        // Empty on a miss, and also when the load fails. The wrong-credentials and plain-HTTP
        // tests still get false here and go on to run the task.
        Optional<BuildCacheLoadResult> loaded = controller.load(key(task), entity(task));
        if (loaded.isPresent()) {
            return true;
        }
        // The actions run directly rather than through Gradle's task executor.
        task.getActions().forEach(action -> action.execute(task));
        // The snapshot is read only after the actions wrote the file; read earlier, it would
        // record a missing output.
        FileSystemAccess fileSystem = build.gradle.getServices().get(FileSystemAccess.class);
        Map<String, org.gradle.internal.snapshot.FileSystemSnapshot> outputs =
            Collections.singletonMap("output", fileSystem.read(output(task).getAbsolutePath()));
        // The stored entry gets a fixed 10 ms execution time.
        controller.store(key(task), entity(task), outputs, Duration.ofMillis(10));
        return false;
    }

    @Test
    void firstBuildStoresTheTaskOutputAndACleanSecondBuildLoadsIt() throws IOException {
        GradleBuildExample first = build("first", credentials("ci", "secret"));
        Task task = generateTask(first, "hello cache");
        assertFalse(runCached(first, task));

        GradleBuildExample second = build("second", credentials("ci", "secret"));
        Task again = generateTask(second, "hello cache");
        // Proves the file read below comes from unpacking, not from the first build.
        assertFalse(output(again).exists());
        assertTrue(runCached(second, again), "FROM-CACHE");

        assertEquals("hello cache", new String(Files.readAllBytes(output(again).toPath()), StandardCharsets.UTF_8));
        String path = "/cache/" + key(task).getHashCode();
        // The node logs each request as "name METHOD path status": a miss, a store, then the hit.
        assertEquals(List.of("server GET " + path + " 404", "server PUT " + path + " 201", "server GET " + path + " 200"), node.requests());
        // No warning about the remote cache was logged.
        assertFalse(log().contains("remote build cache"), log());
    }

    @Test
    void aRemoteMissStoreAndHitOfATaskAreInItsScanUnderTheTask() throws IOException {
        GradleBuildExample build = build("build", credentials("ci", "secret"));
        Task task = generateTask(build, "hello cache");
        BuildCacheController controller = controller(build);
        // Both runs happen inside the task's execution, so their cache events carry the task's
        // execution id checked below.
        build.runInTask("generate", () -> assertFalse(runCached(controller, build, task)));
        build.runInTask("generate", () -> assertTrue(runCached(controller, build, task), "FROM-CACHE"));
        // Setting the dump property makes finish write the scan events into the build directory.
        // Clearing it in finally keeps other tests from dumping.
        System.setProperty(BuildState.DUMP_PROPERTY, "");
        try {
            build.finish(null);
        } finally {
            System.clearProperty(BuildState.DUMP_PROPERTY);
        }

        List<String> events = DevelocityPluginTest.dumpedEventsIn(new File(dir, "build"));
        // Takes the numeric id from the first TASK_FINISHED event, e.g. "{id=12," gives "12".
        String taskId = events.stream().filter(e -> e.startsWith("TASK_FINISHED_1_8 ")).findFirst().orElseThrow(AssertionError::new).replaceAll(".*\\{id=(\\d+),.*", "$1");
        // The expected events leave out configuration events, and archive sizes become N because
        // they vary from run to run.
        String key = key(task).getHashCode();
        // Loads and unpacks take their ids from one store, stores and packs from another.
        assertEquals(List.of(
            "BUILD_CACHE_REMOTE_LOAD_STARTED_2_0 BuildCacheRemoteLoadStarted_2_0{executionId=" + taskId + ", id=1, cacheKey=" + key + "}",
            "BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1 BuildCacheRemoteLoadFinished_1_1{failureId=null, id=1, hit=false, archiveSize=null, failure=null}",
            "BUILD_CACHE_PACK_STARTED_2_0 BuildCachePackStarted_2_0{executionId=" + taskId + ", id=1, cacheKey=" + key + "}",
            "BUILD_CACHE_PACK_FINISHED_1_1 BuildCachePackFinished_1_1{failureId=null, id=1, archiveSize=N, archiveEntryCount=2, failure=null}",
            "BUILD_CACHE_REMOTE_STORE_STARTED_2_0 BuildCacheRemoteStoreStarted_2_0{executionId=" + taskId + ", id=2, cacheKey=" + key + ", archiveSize=N}",
            "BUILD_CACHE_REMOTE_STORE_FINISHED_1_3 BuildCacheRemoteStoreFinished_1_3{id=2, stored=true, failureId=null, rejectedReason=null, artifactSize=null}",
            "BUILD_CACHE_REMOTE_LOAD_STARTED_2_0 BuildCacheRemoteLoadStarted_2_0{executionId=" + taskId + ", id=2, cacheKey=" + key + "}",
            "BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1 BuildCacheRemoteLoadFinished_1_1{failureId=null, id=2, hit=true, archiveSize=N, failure=null}",
            "BUILD_CACHE_UNPACK_STARTED_2_0 BuildCacheUnpackStarted_2_0{executionId=" + taskId + ", id=3, cacheKey=" + key + ", archiveSize=N}",
            "BUILD_CACHE_UNPACK_FINISHED_1_1 BuildCacheUnpackFinished_1_1{failureId=null, id=3, archiveEntryCount=2, failure=null}"),
            events.stream().filter(e -> e.startsWith("BUILD_CACHE_") && !e.startsWith("BUILD_CACHE_CONFIGURATION_"))
                .map(e -> e.replaceAll("archiveSize=\\d+", "archiveSize=N")).collect(Collectors.toList()));
    }

    @Test
    void theOlderGradleEnterpriseBuildCacheTypeIsServedByTheSameFactory() {
        // Built by hand because the older plugin id and its extension replace applyPlugin, with
        // the same cache settings build(...) applies.
        GradleBuildExample build = GradleBuildExample.start(new File(dir, "build"), new File(dir, "gradle-home"));
        build.gradle.getStartParameter().setBuildCacheEnabled(true);
        build.settings.getPlugins().apply("com.torronix.enterprise");
        GradleEnterpriseExtension gradleEnterprise = build.settings.getExtensions().getByType(GradleEnterpriseExtension.class);
        gradleEnterprise.setServer(node.baseUrl());
        build.settings.getBuildCache().getLocal().setEnabled(false);
        build.settings.getBuildCache().remote(gradleEnterprise.getBuildCache(), cache -> {
            cache.setPush(true);
            cache.setAllowInsecureProtocol(true);
            credentials("ci", "secret").execute(cache);
        });
        Task task = generateTask(build, "hello cache");

        assertFalse(runCached(build, task));

        String path = "/cache/" + key(task).getHashCode();
        // Only the miss and the store: this test runs the task once.
        assertEquals(List.of("server GET " + path + " 404", "server PUT " + path + " 201"), node.requests());
    }

    @Test
    void wrongCredentialsWarnAndTheBuildGoesOn() {
        // The node rejects the wrong password with 401. The load failure is logged and the task
        // runs locally, so its output still exists.
        GradleBuildExample build = build("build", credentials("ci", "wrong"));
        Task task = generateTask(build, "hello cache");

        assertFalse(runCached(build, task));

        assertTrue(output(task).isFile());
        // node.baseUrl() ends with a slash, so "cache/" follows it directly.
        assertTrue(log().contains("Could not load entry " + key(task).getHashCode() + " from remote build cache: Loading entry from '" + node.baseUrl() + "cache/" + key(task).getHashCode() + "' response status 401: Unauthorized"), log());
    }

    @Test
    void plainHttpIsRefusedUnlessAllowed() {
        // This remote action runs after the defaults in build(...), so insecure HTTP ends up
        // refused.
        GradleBuildExample build = build("build", cache -> {
            credentials("ci", "secret").execute(cache);
            cache.setAllowInsecureProtocol(false);
        });
        Task task = generateTask(build, "hello cache");

        assertFalse(runCached(build, task));

        assertTrue(log().contains("Attempt to make request to " + node.baseUrl() + "cache denied due to use of unencrypted HTTP protocol"), log());
        // The check happens before any request reaches the node.
        assertEquals(List.of(), node.requests());
    }

    @Test
    void afterTheCheckedInEdgeFailsTheFasterOfTheOtherEdgesServesTheCache() throws IOException {
        // Edge name to ping setting, in insertion order. The assertions below show "down"
        // answering with 503 and "fast", with the smaller value, being chosen.
        Map<String, Long> pingDelays = new LinkedHashMap<>();
        pingDelays.put("down", -1L);
        pingDelays.put("slow", 60L);
        pingDelays.put("fast", 5L);
        // No credentials are set for this node, and the remote action adds none.
        try (CacheNode edges = new CacheNode(0, null, 1 << 20, pingDelays)) {
            GradleBuildExample build = build("build", edges, develocity -> develocity.getEdgeDiscovery().set(true), cache -> { });
            Task task = generateTask(build, "hello edge");

            assertFalse(runCached(build, task));

            String path = "/cache/" + key(task).getHashCode();
            List<String> requests = edges.requests();
            // Check-in with the server comes first.
            assertEquals("server POST /check-in", requests.get(0));
            // Then the edge that check-in named is tried, and it fails.
            assertEquals("down GET " + path + " 503", requests.get(1));
            assertTrue(requests.contains("slow GET /ping") && requests.contains("fast GET /ping"), requests.toString());
            assertEquals(List.of("fast GET " + path + " 404", "fast PUT " + path + " 201"),
                requests.stream().filter(r -> r.contains("/cache/")).skip(1).collect(Collectors.toList()));
            assertTrue(log().contains("Connecting to the Develocity Edge at \"fast (" + edges.edgeUrl("fast") + ")\""), log());
        }
    }

    @Test
    void anEntryTheNodeRefusesAsTooLargeIsNotStoredAndTheBuildGoesOn() throws IOException {
        // A size limit of 4 is smaller than any archive, so the node answers the PUT with 413.
        try (CacheNode small = new CacheNode(0, null, 4, Collections.emptyMap())) {
            GradleBuildExample build = build("build", small, develocity -> { }, cache -> { });
            Task task = generateTask(build, "hello cache");

            assertFalse(runCached(build, task));

            assertEquals(List.of("server GET /cache/" + key(task).getHashCode() + " 404", "server PUT /cache/" + key(task).getHashCode() + " 413"), small.requests());
            // The refused store is not logged as a remote cache problem.
            assertFalse(log().contains("remote build cache"), log());
        }
    }

    @Test
    void credentialsAreNotSentToTheHostARedirectLeadsTo() throws IOException {
        // Port 0 lets the system pick a free loopback port.
        HttpServer redirect = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        redirect.createContext("/", ex -> {
            // The leading slash is dropped because baseUrl already ends with one.
            ex.getResponseHeaders().set("Location", node.baseUrl() + ex.getRequestURI().getPath().substring(1));
            // A 307 keeps the GET method; -1 means no response body.
            ex.sendResponseHeaders(307, -1);
            ex.close();
        });
        redirect.start();
        try {
            GradleBuildExample build = build("build", cache -> {
                credentials("ci", "secret").execute(cache);
                // The remote cache now points at the redirecting server instead of the node.
                cache.setServer("http://127.0.0.1:" + redirect.getAddress().getPort());
            });
            Task task = generateTask(build, "hello cache");

            assertFalse(runCached(build, task));

            // The node sees the followed GET without credentials and answers 401; that is the only
            // request it records.
            assertEquals(List.of("server GET /cache/" + key(task).getHashCode() + " 401"), node.requests());
        } finally {
            redirect.stop(0);
        }
    }
}
