/*
 * Drives predictive test selection against local HTTP servers started per test. Builds run through
 * GradleBuildExample, and the acceleration client's selection service, coverage upload action and
 * coverage downloader are also called directly. The classes TempDir holds the copied sample class
 * files and serves as both the test task's classes and the selection inputs. Tests that run two
 * builds reuse one project directory, gradle-home and server, so the second build is answered with
 * the first one's history. ranClasses reads and deletes the task's JUnit XML reports after each
 * build, so each assertion sees only the build just run.
 */
package com.torronix.develocity.agent.gradle;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.smile.databind.SmileMapper;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.support.StateAccessRegistry;
import com.torronix.develocity.agent.gradle.internal.test.FingerprintMapperTask;
import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.enterprise.common.testselection.api.server.model.InputFingerprint;
import com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionExtensionInternal;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.TestAccelerationService;
import com.torronix.enterprise.java.result.Result;
import com.torronix.enterprise.pts.common.api.dto.selection.ClassNameHash;
import com.torronix.enterprise.pts.common.api.dto.selection.FilePathHash;
import com.torronix.enterprise.testacceleration.client.TestAccelerationClient;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.SelectionErrorType;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult;
import com.torronix.enterprise.testacceleration.client.selection.SelectionServerOptions;
import com.torronix.enterprise.testacceleration.client.selection.TestTargetInputs;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CodeCoverageDownloadException;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageDownloadOptions;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageRequest;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageUploadAction;
import com.torronix.enterprise.testacceleration.client.selection.coverage.HttpCoverageDownloader;
import com.torronix.enterprise.testacceleration.client.selection.coverage.ToggleableBuildLogger;
import com.torronix.enterprise.testacceleration.client.target.TestTarget;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.testselection.shared.api.model.types.BuildId;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.agent.transport.http.ConnectionSpec;
import com.torronix.scan.agent.transport.http.ServerAddress;
import com.torronix.scan.agent.transport.http.request.RequestSettings;
import com.torronix.scan.eventmodel.pts.TestSelectionFinished_1_1;
import com.torronix.scan.eventmodel.pts.TestSelectionStarted_1_1;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import com.torronix.scan.plugin.internal.logging.LoggerAdapter;
import com.torronix.stubs.scanserver.ScanServer;
import com.torronix.stubs.selectionserver.SelectionServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.gradle.api.InvalidUserDataException;
import org.gradle.api.Project;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.provider.Provider;
import org.gradle.internal.service.ServiceRegistry;
import org.gradle.testfixtures.ProjectBuilder;
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;

import sample.selection.AdditionSample;
import sample.selection.SubtractionSample;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

/**
 * Selection through the client the plugin creates, against the stand-in selection server: a test
 * plan discovered by the JUnit Platform, the test target's class files as inputs.
 */
class PredictiveTestSelectionTest {

    /**
     * Client identity shared by the HTTP client's user agent, the selection service, the
     * downloaders and Acceleration.
     */
    private static final ClientInfo CLIENT = ClientInfo.of(BuildToolType.GRADLE, "test-client", BuildAgentVersion.parse("3.19"));

    /**
     * Distribution options with a null server URI, used where no distribution server takes part.
     */
    private static final DistributionServerOptions NO_DISTRIBUTION = DistributionServerOptions.of(null, false, null);

    /**
     * Fresh for each test; copyClassFile fills it, and copying the same class twice in one test
     * would fail.
     */
    @TempDir
    Path classes;

    /**
     * Directory of the ProjectBuilder project used by the client test only.
     */
    @TempDir
    Path projectDir;

    /**
     * Checks that the Jacoco exec file of a build is uploaded when its scan is published and can
     * be downloaded for that scan's id.
     */
    @Test
    void theTestTasksJacocoExecFileIsUploadedForTheBuildsScanOncePublished(@TempDir File dir) throws Exception {
        copyClassFile(AdditionSample.class);
        CoverageDownloadOptions options = CoverageDownloadOptions.create(Duration.ofSeconds(5), Duration.ofMillis(100), Duration.ofSeconds(1));
        // The selection server is made without an access key, unlike the servers below created
        // with one, so this build and download send none.
        try (SelectionServer server = new SelectionServer(0, null); ScanServer scanServer = new ScanServer(0, new File(dir, "server").toPath()); CloseableHttpClient http = client()) {
            GradleBuildExample build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"), "test");
            DevelocityConfiguration develocity = build.applyPlugin();
            develocity.getServer().set(scanServer.baseUrl());
            List<String> published = new ArrayList<>();
            // Records each published scan id. The coverage is stored under that id, and the
            // download below asks for it.
            StateAccessRegistry.forGradle(build.gradle).find("develocityStateAccess").getBuild().buildScanPublishedActions.add(scan -> published.add(scan.getBuildScanId()));
            build.rootProject.getPlugins().apply("jacoco");
            // The agent's artifact, holding jacocoagent.jar, for the task's agent argument; no test JVM is forked with it.
            File agent = new File(dir, "org.jacoco.agent-0.8.12.jar");
            // An empty entry is enough: the archive is only resolved as the agent dependency,
            // never run.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(agent))) {
                out.putNextEntry(new ZipEntry("jacocoagent.jar"));
            }
            build.rootProject.getDependencies().add("jacocoAgent", build.rootProject.files(agent));
            build.registerSelectedTests("test", classes.toFile());
            // The task's selection extension is pointed at the selection server's root, while the
            // plugin's server is the scan server.
            org.gradle.api.tasks.testing.Test test = (org.gradle.api.tasks.testing.Test) build.rootProject.getTasks().getByName("test");
            ((PredictiveTestSelectionExtensionInternal) test.getExtensions().getByType(DevelocityTestConfiguration.class).getPredictiveTestSelection())
                .getServer().set(server.baseUri().resolve("/"));
            build.runTask("test");
            // The in-process executer runs no Jacoco agent: the file its agent writes as the tests end.
            File exec = test.getExtensions().getByType(JacocoTaskExtension.class).getDestinationFile();
            // Written after the task ran but before finish, because the upload reads the file when
            // the scan is published during finish.
            Files.createDirectories(exec.getParentFile().toPath());
            Files.write(exec.toPath(), new byte[]{1, 2, 3});
            build.finish(null);

            // One published scan means one build id to download for.
            assertEquals(1, published.size());
            // Coordinates must match what the build uploaded: root project project, task :test.
            TestTarget target = TestTarget.of("project", ":test");
            Map<String, byte[]> written = new ConcurrentHashMap<>();
            try (HttpCoverageDownloader downloader = new HttpCoverageDownloader(SelectionServerOptions.create(server.baseUri(), Collections.emptyMap(), null, null), http, CLIENT)) {
                // One group holding the published build. The fingerprint is recomputed from the
                // same classes directory, so it equals the uploaded one only if the inputs were
                // fingerprinted the same way.
                downloader.startDownload(CoverageRequest.create(target, Collections.singletonList(Collections.singletonList(BuildId.of(published.get(0)))), exec.toPath(),
                    TestTargetInputs.of(Collections.singleton(classes.toFile())).getInputFingerprint(), options), (report, buildId, data) -> written.put(buildId, data));
                downloader.awaitDownload(target, options);
            }
            // The three bytes written above come back unchanged under the scan id.
            assertArrayEquals(new byte[]{1, 2, 3}, written.get(published.get(0)));
        }
    }

    /**
     * Checks that each failure case of the coverage upload is logged rather than thrown, and that
     * only the complete upload is stored.
     */
    @Test
    void coverageUploadLogsAMissingFileARefusalAndUnmergedFragmentsWithoutThrowing() throws Exception {
        File exec = classes.resolve("test.exec").toFile();
        List<String> messages = new ArrayList<>();
        // A Logger proxy whose boolean methods, such as the is-enabled checks, answer false. Every
        // other call is recorded as method name, colon, first argument, so messages keeps each log
        // call in order.
        org.gradle.api.logging.Logger gradleLogger = (org.gradle.api.logging.Logger) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{org.gradle.api.logging.Logger.class},
            (proxy, method, args) -> {
                if (method.getReturnType() == boolean.class) {
                    return false;
                }
                messages.add(method.getName() + ": " + args[0]);
                return null;
            });
        // The same fingerprint is used for the uploads and the download, so only missing, refused
        // or skipped uploads can leave a build out.
        byte[] fingerprint = {4, 5};
        CoverageDownloadOptions options = CoverageDownloadOptions.create(Duration.ofSeconds(5), Duration.ofMillis(100), Duration.ofSeconds(1));
        // This server is given an access key, so a request without the matching key is refused.
        try (SelectionServer server = new SelectionServer(0, "secret"); CloseableHttpClient http = client()) {
            ConnectionSpec connection = new ConnectionSpec(ServerAddress.of(server.baseUri().resolve("/").toString()), RequestSettings.of(5000, false));
            // Makes one upload action per call: key is the access key offered, and the last
            // argument's supplier returns unmerged. Exec file, coordinates example and :test, and
            // fingerprint are the same for every action.
            BiFunction<Optional<String>, Boolean, CoverageUploadAction<String>> upload = (key, unmerged) -> new CoverageUploadAction<>(exec, id -> id, "example", ":test",
                InputFingerprint.of(fingerprint), connection, "test-client", "1", key, Optional.empty(), new ToggleableBuildLogger(new LoggerAdapter(gradleLogger, false)), () -> unmerged);

            // Four uploads in order: build-0 before the exec file exists, build-1 without a key,
            // build-2 with unmerged set, and build-3 with the key and a merged file. None of them
            // may throw.
            upload.apply(Optional.of("secret"), false).accept("build-0");
            Files.write(exec.toPath(), new byte[]{7});
            upload.apply(Optional.empty(), false).accept("build-1");
            upload.apply(Optional.of("secret"), true).accept("build-2");
            upload.apply(Optional.of("secret"), false).accept("build-3");

            // Checked by position: the missing file first, the refused upload at index 2, the skip
            // at 3, and the success last.
            assertTrue(messages.get(0).startsWith("lifecycle: Predictive Test Selection: Code coverage merging is enabled, but Jacoco exec file does not exist"), messages.toString());
            assertEquals("error: Predictive Test Selection: Failed to upload code coverage data to Develocity server.", messages.get(2), messages.toString());
            assertEquals("lifecycle: Predictive Test Selection: Skipping upload of code coverage data because it potentially misses coverage data from remote agents.", messages.get(3));
            assertEquals("lifecycle: Predictive Test Selection: Uploaded code coverage data to Develocity server.", messages.get(messages.size() - 1));
            TestTarget target = TestTarget.of("example", ":test");
            Map<String, byte[]> written = new ConcurrentHashMap<>();
            // This downloader maps the server's host to its key, so the download itself is
            // authorised.
            try (HttpCoverageDownloader downloader = new HttpCoverageDownloader(SelectionServerOptions.create(server.baseUri(), Map.of("127.0.0.1", "secret"), null, null), http, CLIENT)) {
                // All four ids in one group; only build-3's upload went through, so it is the only
                // one written.
                downloader.startDownload(CoverageRequest.create(target, Collections.singletonList(Arrays.asList(BuildId.of("build-0"), BuildId.of("build-1"), BuildId.of("build-2"), BuildId.of("build-3"))),
                    exec.toPath(), InputFingerprint.of(fingerprint), options), (report, buildId, data) -> written.put(buildId, data));
                downloader.awaitDownload(target, options);
            }
            assertEquals(Collections.singleton("build-3"), written.keySet());
        }
    }

    /**
     * Checks that the first build runs both classes, that after one class file changes only that
     * class runs, and that the scan records the selection.
     */
    @Test
    void testTaskRunsEveryClassFirstThenOnlyTheChangedOneAndTheScanShowsTheSelection(@TempDir File dir) throws Exception {
        copyClassFile(AdditionSample.class);
        copyClassFile(SubtractionSample.class);
        File scans = new File(dir, "server");
        try (SelectionServer server = new SelectionServer(0, null); ScanServer scanServer = new ScanServer(0, scans.toPath())) {
            // First build: both classes run, as the next assertion checks.
            runSelectedTestsWithScan(dir, server, scanServer);
            assertEquals(new HashSet<>(Arrays.asList(AdditionSample.class.getName(), SubtractionSample.class.getName())), ranClasses(dir));

            // The next build, after one class changed.
            Files.write(classes.resolve("sample/selection/SubtractionSample.class"), new byte[]{0}, StandardOpenOption.APPEND);
            // Appending a byte changes SubtractionSample's class file, so its input fingerprint
            // differs from the first build while AdditionSample's stays the same.
            runSelectedTestsWithScan(dir, server, scanServer);
            assertEquals(Collections.singleton(SubtractionSample.class.getName()), ranClasses(dir));
        }

        // The scan of the build after the change: its selection started and ran one class of two.
        List<Object> events = Arrays.stream(scans.listFiles((d, name) -> name.endsWith(".scan"))).map(GradleBuildExample::scanEvents)
            .filter(scan -> scan.stream().anyMatch(e -> e instanceof TestSelectionFinished_1_1 && !((TestSelectionFinished_1_1) e).notSelectedTestClasses.isEmpty()))
            .findFirst().orElseThrow(() -> new AssertionError("no scan with a class left out"));
        // The chosen scan is the one whose finished event left a class out, that is, the second
        // build's.
        TestSelectionStarted_1_1 started = events.stream().filter(TestSelectionStarted_1_1.class::isInstance).map(TestSelectionStarted_1_1.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        TestSelectionFinished_1_1 finished = events.stream().filter(TestSelectionFinished_1_1.class::isInstance).map(TestSelectionFinished_1_1.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // RELEVANT_TESTS mode, and the finished event names the same task as the started one.
        // SubtractionSample was selected, AdditionSample was left out, under the STANDARD profile.
        assertEquals("RELEVANT_TESTS", started.selectionMode);
        assertEquals(started.task, finished.task);
        assertEquals(Collections.singleton(SubtractionSample.class.getName()), finished.selectedTestClasses.keySet());
        assertEquals(Collections.singleton(AdditionSample.class.getName()), finished.notSelectedTestClasses.keySet());
        assertEquals("STANDARD", finished.selectionProfile);
    }

    /**
     * One build under dir/project with the scan server as the plugin's server and the selection
     * server set on the task's extension. finish publishes the scan.
     */
    private void runSelectedTestsWithScan(File dir, SelectionServer server, ScanServer scanServer) {
        GradleBuildExample build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
        build.applyPlugin().getServer().set(scanServer.baseUrl());
        build.registerSelectedTests("test", classes.toFile());
        ((PredictiveTestSelectionExtensionInternal) build.rootProject.getTasks().getByName("test").getExtensions().getByType(DevelocityTestConfiguration.class)
            .getPredictiveTestSelection()).getServer().set(server.baseUri().resolve("/"));
        build.runTask("test");
        build.finish(null);
    }

    /**
     * Checks the client without a selection server, with a second server after the first, and
     * offline.
     */
    @Test
    void theClientRefusesSelectionWithoutAServerOrOfflineAndKeepsItsServers() {
        Project project = ProjectBuilder.builder().withProjectDir(projectDir.toFile()).build();
        // Points at a port that is never contacted here, because both cases below fail before any
        // request.
        SelectionServerOptions selection = SelectionServerOptions.of(URI.create("http://127.0.0.1:1/"), false, null);
        // Acceleration answers CLIENT for the client info; the service is closed when the try
        // ends.
        try (TestAccelerationService acceleration = new Acceleration()) {
            // The build's client is created with a null selection server URI.
            TestAccelerationClient client = acceleration.get(NO_DISTRIBUTION, SelectionServerOptions.of(null, false, null),
                UserOptions.of(Collections.emptyMap()), services(project), Collections.emptyList(), noState(project)).client();
            InvalidUserDataException noServer = assertThrows(InvalidUserDataException.class, client::predictiveTestSelection);
            assertTrue(noServer.getMessage().contains("none is configured"), noServer.getMessage());
            assertThrows(InvalidUserDataException.class, client::coverageDownloader);
            // With NO_DISTRIBUTION the client reports no distribution options.
            assertEquals(null, client.distributionServerOptions());

            // The build's client was made for no selection server.
            IllegalStateException other = assertThrows(IllegalStateException.class, () -> acceleration.get(NO_DISTRIBUTION, selection,
                UserOptions.of(Collections.emptyMap()), services(project), Collections.emptyList(), noState(project)));
            // The first get fixed the service to no selection server, so a get with other
            // selection options throws instead of making another client.
            assertEquals("Client was already created for a different server", other.getMessage());
        }

        // Gradle's offline flag is set on the project before a fresh service is made. Selection is
        // then refused even though a server is given, and the distribution options read null even
        // though a URI was passed.
        project.getGradle().getStartParameter().setOffline(true);
        try (TestAccelerationService acceleration = new Acceleration()) {
            TestAccelerationClient offline = acceleration.get(DistributionServerOptions.of(URI.create("http://127.0.0.1:1/"), false, null), selection,
                UserOptions.of(Collections.emptyMap()), services(project), Collections.emptyList(), noState(project)).client();
            InvalidUserDataException refused = assertThrows(InvalidUserDataException.class, offline::predictiveTestSelection);
            assertTrue(refused.getMessage().contains("offline"), refused.getMessage());
            assertEquals(null, offline.distributionServerOptions());
        }
    }

    /**
     * Checks that a build whose task selects tests with no server configured fails the task.
     */
    @Test
    void selectionWithoutAServerFailsTheTask(@TempDir File dir) throws Exception {
        copyClassFile(AdditionSample.class);
        GradleBuildExample build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
        build.applyPlugin();
        build.registerSelectedTests("test", classes.toFile());

        // applyPlugin sets no server and the task's extension none, so the run must fail.
        RuntimeException failure = assertThrows(RuntimeException.class, () -> build.runTask("test"));
        // The message may sit on any cause, because the build failure wraps the task's; causes
        // walks the whole chain.
        assertTrue(causes(failure).anyMatch(e -> String.valueOf(e.getMessage()).contains("requires a Develocity server, but none is configured")), failure.toString());
    }

    /**
     * Checks that remapPtsFingerprints turns the class name hashes and file path hashes of the
     * task's inputs back into names.
     */
    @Test
    void remapPtsFingerprintsTranslatesTheHashesOfTheTestTasksInputs(@TempDir File dir) throws Exception {
        copyClassFile(AdditionSample.class);
        GradleBuildExample build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
        build.applyPlugin();
        build.registerSelectedTests("test", classes.toFile());
        // The root project's afterEvaluate hooks, as Gradle runs them once the build script ran.
        ProjectInternal root = (ProjectInternal) build.rootProject;
        root.getProjectEvaluationBroadcaster().afterEvaluate(root, root.getState());

        String name = AdditionSample.class.getName();
        File response = new File(dir, "response.json");
        // The response holds the class name hash of AdditionSample plus the bare number 7 in
        // testClassHashes, and in inputs a file path hash that is also computed from the class
        // name.
        Files.write(response.toPath(), ("{\"testClassHashes\":[" + ClassNameHash.hashOf(name).getValue() + ",7],"
            + "\"inputs\":[{\"filePathHash\":" + FilePathHash.hashOf(name).getValue() + "}]}").getBytes(StandardCharsets.UTF_8));
        ((FingerprintMapperTask) root.getTasks().getByName("remapPtsFingerprints")).setInputFileAsString(response.getPath());
        // Reads the response file given above.
        build.runTask("remapPtsFingerprints");

        // The task writes its result next to the input, with -remapped before .json.
        JsonNode remapped = new ObjectMapper().readTree(new File(dir, "response-remapped.json"));
        assertEquals(name, remapped.get("testClassHashes").get(0).asText());
        // A hash of no input of the project stays as it was.
        assertEquals(7, remapped.get("testClassHashes").get(1).asLong());
        // The file path hash of the same string is remapped to the class name as well.
        assertEquals(name, remapped.get("inputs").get(0).get("filePathHash").asText());
    }

    /**
     * Checks the must-run pattern after a build with no change, and that every class runs when the
     * server refuses the build.
     */
    @Test
    void mustRunClassesRunUnchangedAndNoSelectionRunsEveryClass(@TempDir File dir) throws Exception {
        copyClassFile(AdditionSample.class);
        copyClassFile(SubtractionSample.class);
        Set<String> every = new HashSet<>(Arrays.asList(AdditionSample.class.getName(), SubtractionSample.class.getName()));
        try (SelectionServer server = new SelectionServer(0, null)) {
            // First build against this server: both classes run.
            runSelectedTests(dir, "project", server);
            assertEquals(every, ranClasses(dir));
            // Nothing changed: only the class the must-run pattern names runs.
            runSelectedTests(dir, "project", server, "sample.selection.Add*");
            // The Add* include pattern makes AdditionSample run even though nothing changed, and
            // SubtractionSample is left out.
            assertEquals(Collections.singleton(AdditionSample.class.getName()), ranClasses(dir));
        }
        // The server refuses the build (no access key): no selection is made, every class runs.
        try (SelectionServer server = new SelectionServer(0, "secret")) {
            // Same project directory, but a new server given a key that the build does not send.
            runSelectedTests(dir, "project", server);
            assertEquals(every, ranClasses(dir));
        }
    }

    /**
     * Checks that the same task path in a differently named root project has its own history.
     */
    @Test
    void theTestTaskOfAnotherRootProjectIsATargetOfItsOwn(@TempDir File dir) throws Exception {
        copyClassFile(AdditionSample.class);
        copyClassFile(SubtractionSample.class);
        try (SelectionServer server = new SelectionServer(0, null)) {
            // The first build runs under dir/other; ranClasses is not called for it because it
            // reads dir/project only.
            runSelectedTests(dir, "other", server);
            // The same :test and classes in a build of another root project: its first request.
            runSelectedTests(dir, "project", server);
            // Both classes run again, so the history recorded for other did not count for project.
            assertEquals(new HashSet<>(Arrays.asList(AdditionSample.class.getName(), SubtractionSample.class.getName())), ranClasses(dir));
        }
    }

    /**
     * One build under dir/rootProject with the selection server set as the plugin's server, not on
     * the task's extension. mustRunClasses go into the must-run includes, and there are none when
     * the array is empty.
     */
    private void runSelectedTests(File dir, String rootProject, SelectionServer server, String... mustRunClasses) {
        GradleBuildExample build = GradleBuildExample.start(new File(dir, rootProject), new File(dir, "gradle-home"));
        build.applyPlugin().getServer().set(server.baseUri().resolve("/").toString());
        build.registerSelectedTests("test", classes.toFile());
        // Must-run includes are set after registering the task and before running it.
        build.rootProject.getTasks().getByName("test").getExtensions().getByType(DevelocityTestConfiguration.class)
            .predictiveTestSelection(selection -> selection.mustRun(mustRun -> mustRun.getIncludeClasses().addAll(mustRunClasses)));
        build.runTask("test");
    }

    /**
     * The classes of the JUnit XML reports the task's last run wrote; the reports are removed.
     */
    private static Set<String> ranClasses(File dir) throws IOException {
        // Always the project root's report directory, whatever root project name the last build
        // used.
        Path results = dir.toPath().resolve("project/build/test-results/test");
        Set<String> classes = new HashSet<>();
        try (Stream<Path> files = Files.list(results)) {
            // Only report files are listed from the top level; the list is collected first so the
            // files can be deleted while iterating.
            for (Path report : files.filter(file -> file.getFileName().toString().startsWith("TEST-")).collect(Collectors.toList())) {
                String name = report.getFileName().toString();
                // TEST-sample.selection.AdditionSample.xml gives sample.selection.AdditionSample.
                classes.add(name.substring("TEST-".length(), name.length() - ".xml".length()));
                // Deleted so that the next build's check counts only the reports that build
                // writes.
                Files.delete(report);
            }
        }
        return classes;
    }

    /**
     * Streams the failure, then each cause in turn, stopping at the first null cause.
     */
    private static Stream<Throwable> causes(Throwable failure) {
        return Stream.iterate(failure, Objects::nonNull, Throwable::getCause);
    }

    /**
     * Checks that a server needing a key answers an unauthorised error and one warning when none
     * is configured, and a selection when the key is given.
     */
    @Test
    void missingAccessKeyIsUnauthorizedWithAWarning() throws Exception {
        TestPlan plan = discover(AdditionSample.class);
        try (SelectionServer server = new SelectionServer(0, "secret"); CloseableHttpClient http = client()) {
            // No key is mapped for any host.
            PredictiveTestSelectionService service = PredictiveTestSelectionService.create(http, SelectionServerOptions.create(server.baseUri(), Collections.emptyMap(), null, null), CLIENT);
            List<String> warnings = new ArrayList<>();

            // The refusal comes back as the right side of the Result, not as an exception.
            Result<SelectionResult, SelectionErrorType> result = select(service, plan, warnings);

            assertEquals(SelectionErrorType.CLIENT_UNAUTHORIZED, result.getRight());
            assertEquals(1, warnings.size());
            // Exactly one warning, naming the missing key.
            assertTrue(warnings.get(0).contains("No access key was found"), warnings.get(0));

            // With the key for the server's host the same request is answered.
            PredictiveTestSelectionService authorized = PredictiveTestSelectionService.create(http, SelectionServerOptions.create(server.baseUri(), Map.of("127.0.0.1", "secret"), null, null), CLIENT);
            // isLeft means a selection result; the warnings list is shared with the call above but
            // not checked again.
            assertTrue(select(authorized, plan, warnings).isLeft());
        }
    }

    /**
     * Checks that a download writes only the asked builds whose upload matches the target's
     * fingerprint, and that a target can be awaited once.
     */
    @Test
    void downloadsTheCoverageOfTheAskedBuildsForTheTargetsFingerprint() throws Exception {
        TestTarget target = TestTarget.of("example", ":test");
        byte[] fingerprint = {1, 2, 3};
        CoverageDownloadOptions options = CoverageDownloadOptions.create(Duration.ofSeconds(5), Duration.ofMillis(100), Duration.ofSeconds(1));
        try (SelectionServer server = new SelectionServer(0, null); CloseableHttpClient http = client()) {
            // build-1 and build-2 carry the target's fingerprint; build-3 carries another.
            upload(server, "build-1", fingerprint, new byte[]{11});
            upload(server, "build-2", fingerprint, new byte[]{22});
            upload(server, "build-3", new byte[]{9}, new byte[]{33});
            Map<String, byte[]> written = new ConcurrentHashMap<>();

            try (HttpCoverageDownloader downloader = new HttpCoverageDownloader(SelectionServerOptions.create(server.baseUri(), Collections.emptyMap(), null, null), http, CLIENT)) {
                // Groups [build-1] and [build-3, build-4]. Only build-1 is written: build-2 is not
                // asked for, build-3's fingerprint differs, and build-4 was never uploaded.
                downloader.startDownload(CoverageRequest.create(target, Arrays.asList(Collections.singletonList(BuildId.of("build-1")), Arrays.asList(BuildId.of("build-3"), BuildId.of("build-4"))), classes.resolve("jacoco.exec"), InputFingerprint.of(fingerprint), options),
                    (report, buildId, data) -> written.put(buildId, data));
                // Blocks until this target's download has ended, within the options' limits.
                downloader.awaitDownload(target, options);

                assertEquals(Collections.singleton("build-1"), written.keySet());
                assertArrayEquals(new byte[]{11}, written.get("build-1"));
                // Each target's downloads are awaited once.
                CodeCoverageDownloadException e = assertThrows(CodeCoverageDownloadException.class, () -> downloader.awaitDownload(target, options));
                // After one await the target counts as not requested.
                assertTrue(e.getMessage().contains("has not been requested"), e.getMessage());
            }
        }
    }

    /**
     * Stores one coverage record by POSTing straight to the server's coverage endpoint, as a
     * Smile-encoded map compressed with gzip.
     */
    private static void upload(SelectionServer server, String buildScanId, byte[] fingerprint, byte[] coverage) throws IOException {
        // Map.of accepts no nulls; the byte arrays are written as Smile binary values.
        Map<String, Object> payload = Map.of("buildScanId", buildScanId, "projectCoordinates", "example", "targetPath", ":test", "inputFingerprint", fingerprint, "coverageData", coverage);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The gzip stream must be closed before body is read, because closing writes the trailer;
        // reading earlier would send a truncated body.
        try (GZIPOutputStream out = new GZIPOutputStream(body)) {
            new SmileMapper().writeValue(out, payload);
        }
        HttpURLConnection connection = (HttpURLConnection) server.baseUri().resolve("coverage").toURL().openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Encoding", "gzip");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // getResponseCode sends the request and waits for the answer; the test requires 204.
        assertEquals(204, connection.getResponseCode());
    }

    /**
     * Selects for coordinates example and :test in RELEVANT_TESTS mode, with the classes directory
     * as the inputs and every other option empty or false. Warnings from the service are appended
     * to the given list.
     */
    private Result<SelectionResult, SelectionErrorType> select(PredictiveTestSelectionService service, TestPlan plan, List<String> warnings) throws Exception {
        return service.selectTests(BuildToolType.GRADLE, "example", ":test", plan, TestTargetInputs.of(Collections.singleton(classes.toFile())),
            Optional.empty(), false, Collections.emptySet(), false, PredictiveTestSelectionService.SelectionMode.RELEVANT_TESTS,
            Optional.empty(), false, warnings::add, false);
    }

    /**
     * Only the client info is overridden, so clients made by this service identify as CLIENT.
     */
    private static final class Acceleration extends TestAccelerationService {
        @Override
        protected ClientInfo doGetClientInfo() {
            return CLIENT;
        }
    }

    /**
     * The project's internal service registry, which the service's get takes.
     */
    private static ServiceRegistry services(Project project) {
        return ((ProjectInternal) project).getServices();
    }

    /**
     * A provider whose value is null; Gradle treats it as having no value.
     */
    private static Provider<StateAccess.State> noState(Project project) {
        return project.getProviders().provider(() -> null);
    }

    /**
     * An HTTP client whose user agent is CLIENT's name and version, with the default request
     * config and a builder customizer that does nothing. Each caller closes it in its try.
     */
    private static CloseableHttpClient client() {
        return HttpClientFactory.createClient(false, Collections.emptyList(), UserAgent.of(CLIENT.name(), CLIENT.version()), HttpClientFactory.defaultRequestConfig, builder -> { });
    }

    /**
     * Builds the launcher protocol's test plan from a JUnit Platform discovery of the given
     * classes.
     */
    private static TestPlan discover(Class<?>... testClasses) {
        LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
        for (Class<?> testClass : testClasses) {
            request.selectors(selectClass(testClass));
        }
        LauncherDiscoveryRequest discoveryRequest = request.build();
        org.junit.platform.launcher.TestPlan discovered = LauncherFactory.create().discover(discoveryRequest);
        // Keeps the children of each root, the class containers under each engine, as protocol
        // identifiers by unique id; engine roots and method ids are left out.
        Set<TestIdentifier> ids = discovered.getRoots().stream()
            .flatMap(root -> discovered.getChildren(root).stream())
            .map(id -> TestIdentifier.of(id.getUniqueId()))
            .collect(Collectors.toSet());
        return TestPlan.create(ids);
    }

    /**
     * Copies the compiled class from the classpath into classes under its package path. Files.copy
     * throws if the target already exists, and a class missing from the classpath leaves in null.
     */
    private void copyClassFile(Class<?> type) throws IOException {
        String path = type.getName().replace('.', '/') + ".class";
        Path target = classes.resolve(path);
        Files.createDirectories(target.getParent());
        try (InputStream in = type.getClassLoader().getResourceAsStream(path)) {
            Files.copy(in, target);
        }
    }
}
