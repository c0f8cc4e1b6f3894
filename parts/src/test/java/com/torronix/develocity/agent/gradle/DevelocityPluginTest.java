/*
 * Drives the build scan plugin through example Gradle builds against a local HTTP server and
 * checks what it configures, sends, keeps and dumps. startServer answers every path with one
 * handler and records each request as path, upload-token header and either the body (token
 * requests) or its length (uploads), so one publish shows up as exactly two requests. Tests end a
 * build with finish, which publishes to that server unless the dump property is set; then the scan
 * is written into the project directory and read back through dumpedEventsIn or events as
 * type-plus-toString lines the assertions match. System properties a test sets are cleared in
 * finally blocks.
 */
package com.torronix.develocity.agent.gradle;

import com.sun.net.httpserver.HttpServer;
import com.torronix.develocity.agent.gradle.internal.support.BuildAgentVersions;
import com.torronix.develocity.agent.gradle.internal.support.StateAccessRegistry;
import com.torronix.enterprise.gradleplugin.GradleEnterprisePlugin;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension;
import com.torronix.scan.plugin.BuildScanException;
import com.torronix.scan.plugin.internal.PluginBootstrap;
import com.torronix.scan.plugin.internal.PluginFacade;
import com.torronix.scan.plugin.internal.service.BuildState;
import com.torronix.scan.server.eventstream.EventStreamReader;
import com.torronix.scan.server.eventstream.KryoScanEventReader;
import com.torronix.scan.server.serialization.codec.KryoEventSerializer;
import com.torronix.stubs.scanserver.ScanServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.result.UnresolvedDependencyResult;
import org.gradle.api.logging.LogLevel;
import org.gradle.internal.logging.events.LogEvent;
import org.gradle.internal.logging.events.OutputEventListener;
import org.gradle.internal.logging.slf4j.OutputEventListenerBackedLoggerContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import sample.retry.FlakySample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DevelocityPluginTest {

    @TempDir
    File dir;

    private HttpServer server;
    /**
     * Each request is added on the server's handler thread while the test thread reads the list,
     * and the background upload test polls it, so a copy-on-write list is used.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * volatile because these are written and read on different threads: rejectUploads set by the
     * test and read by the handler, teamHeader the other way round.
     */
    private volatile boolean rejectUploads;
    private volatile String teamHeader;

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the system pick a free port; serverUrl reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // One context for every path answers both steps of a publish: a request whose path ends in
        // /token gets the scan's id, its URL, an upload URL and an upload token, and any other
        // request is answered as the upload.
        server.createContext("/", ex -> {
            // ISO-8859-1 maps each byte to one char, so body.length() is the byte count of the
            // binary upload.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String path = ex.getRequestURI().getPath();
            // Holds only the X-Team header of the latest request, so a test sees the header of the
            // last call.
            teamHeader = ex.getRequestHeaders().getFirst("X-Team");
            // Token requests keep their JSON body, so tests can search it for fields such as
            // accessKey or providedBuildId; uploads keep only their length.
            requests.add(path + " " + ex.getRequestHeaders().getFirst("X-Upload-Token") + " " + (path.endsWith("/token") ? body : body.length()));
            // With rejectUploads set, the upload answer is a KEY_REJECTED rejection instead of the
            // acknowledgement naming s1 and its scan URL.
            byte[] answer = (path.endsWith("/token")
                ? "{\"id\":\"s1\",\"url\":\"" + base + "/s/s1\",\"uploadUrl\":\"" + base + "/upload/s1\",\"uploadToken\":\"t1\"}"
                : rejectUploads ? "{\"reason\":\"KEY_REJECTED\",\"message\":\"Unknown key\"}"
                : "{\"id\":\"s1\",\"scanUrl\":\"" + base + "/s/s1\"}").getBytes(StandardCharsets.UTF_8);
            // The status stays 200 for a rejection, so the content type, not the status, marks an
            // upload as rejected.
            if (!path.endsWith("/token")) {
                ex.getResponseHeaders().set("Content-Type", rejectUploads ? "application/vnd.gradle.scan-rejection+json" : "application/vnd.gradle.scan-ack+json");
            }
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        // stop(0) closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    private String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Every call starts a build over the same project directory and Gradle user home, so a second
     * build sees what an earlier one stored there, as the publish-previous test relies on.
     */
    private GradleBuildExample build() {
        return GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
    }

    /**
     * The plugin's build state is looked up by its key in the registry of that build's Gradle
     * instance.
     */
    private static BuildState state(GradleBuildExample build) {
        return StateAccessRegistry.forGradle(build.gradle).find("develocityStateAccess").getBuild();
    }

    @Test
    void appliedByIdRegistersExtensionAndTasks() {
        GradleBuildExample build = build();
        DevelocityConfiguration develocity = build.applyPlugin();

        assertNotNull(develocity.getBuildScan());
        // The identity check proves the root project's extension is the very object applyPlugin
        // returned.
        assertTrue(build.rootProject.getExtensions().getByName("develocity") == develocity);
        assertNotNull(build.rootProject.getTasks().findByName("buildScanPublishPrevious"));
        assertNotNull(build.rootProject.getTasks().findByName("provisionDevelocityAccessKey"));
    }

    @Test
    void olderEnterprisePluginIdAppliesThroughTheSameBootstrap() {
        GradleBuildExample build = build();
        // The older plugin id must still produce the newer settings extension and register build
        // state, so both ids share one bootstrap.
        build.settings.getPlugins().apply("com.torronix.enterprise");

        assertNotNull(build.settings.getExtensions().findByType(DevelocityConfiguration.class));
        assertNotNull(StateAccessRegistry.forGradle(build.gradle).find("develocityStateAccess").getBuild());
    }

    @Test
    void olderIdConfiguresTheScanThroughGradleEnterpriseAndCallsBackOncePublished() throws IOException {
        GradleBuildExample build = build();
        build.settings.getPlugins().apply("com.torronix.enterprise");
        build.gradle.getBuildListenerBroadcaster().projectsLoaded(build.gradle);
        File script = new File(dir, "project/build.gradle");
        // The script uses only the older extension: server, access key, project id, an extra
        // header, a tag and a callback that stores the published URI as an extra property.
        Files.write(script.toPath(), ("gradleEnterprise {\n  server = '" + serverUrl() + "'\n  accessKey = 'key-1'\n  projectId = 'p1'\n  addHttpHeader 'X-Team', 'scans'\n  buildScan {\n"
            + "    tag 'CI'\n    buildScanPublished { scan -> project.ext.published = scan.buildScanUri }\n  }\n}\n").getBytes(StandardCharsets.UTF_8));
        // Applied from a file to the root project, so the older extension is configured as a build
        // script would do it.
        build.rootProject.apply(Collections.singletonMap("from", script));

        // Finishing without a failure ends the build and publishes it to the local server.
        build.finish(null);

        // Server and access key set on the older extension must read back from the newer one, and
        // the header must have reached the server.
        assertEquals(serverUrl(), build.settings.getExtensions().getByType(DevelocityConfiguration.class).getServer().get());
        assertEquals("scans", teamHeader);
        assertEquals("key-1", build.settings.getExtensions().getByType(DevelocityConfiguration.class).getAccessKey().get());
        assertEquals("p1", build.rootProject.getExtensions().getByType(GradleEnterpriseExtension.class).getProjectId());
        // Two requests mean one full publish: the token request and the upload.
        assertEquals(2, requests.size(), requests.toString());
        assertEquals(URI.create(serverUrl() + "/s/s1"), build.rootProject.getExtensions().getExtraProperties().get("published"));
    }

    @Test
    void theDevelocityBlockTakesTheHeaderAndTheActionsTheDeprecationReportNames() {
        GradleBuildExample build = build();
        build.applyPlugin();
        // The newer block takes the same header and the buildFinished and buildScanPublished
        // actions that the deprecation report names as replacements.
        build.applyScript("develocity {\n  server = '" + serverUrl() + "'\n  addHttpHeader 'X-Team', 'scans'\n  buildScan {\n"
            + "    buildFinished { project.ext.finished = true }\n    buildScanPublished { scan -> project.ext.published = scan.buildScanUri }\n  }\n}\n");

        build.finish(null);

        assertEquals("scans", teamHeader);
        // Both actions ran: buildFinished set its flag, and buildScanPublished got the URI the
        // acknowledgement returned.
        assertEquals(true, build.rootProject.getExtensions().getExtraProperties().get("finished"));
        assertEquals(URI.create(serverUrl() + "/s/s1"), build.rootProject.getExtensions().getExtraProperties().get("published"));
    }

    @Test
    void theDevelocityBlockHasTheOtherReplacementsOverTheOlderSettingsAndPublishesOnlyWhenAuthenticated() {
        GradleBuildExample build = build();
        build.settings.getPlugins().apply("com.torronix.enterprise");
        build.gradle.getBuildListenerBroadcaster().projectsLoaded(build.gradle);
        // The older extension sets project id, resource usage capture and a dual-publish server;
        // the newer block reads all three back through its own properties and publishes only when
        // authenticated.
        build.applyScript("gradleEnterprise { projectId = 'p1'\n  buildScan { capture { resourceUsage = false }\n    dualPublish { server = 'https://second' } } }\n"
            + "develocity {\n  server = '" + serverUrl() + "'\n  buildScan {\n    background { publishing.onlyIf { it.authenticated } }\n"
            + "    project.ext.settings = [projectId.get(), capture.resourceUsage.get(), dualPublish.server.get()]\n  }\n}\n");

        build.finish(null);

        assertEquals(Arrays.asList("p1", false, "https://second"), build.rootProject.getExtensions().getExtraProperties().get("settings"));
        // No access key is given anywhere, so the onlyIf condition is false and nothing reaches
        // the server.
        assertEquals(0, requests.size(), requests.toString());
    }

    @Test
    void olderExtensionsReportTheirUseAsDeprecatedOnceAtTheEndOfTheBuild() throws IOException {
        GradleBuildExample build = build();
        build.settings.getPlugins().apply("com.torronix.enterprise");
        build.gradle.getBuildListenerBroadcaster().projectsLoaded(build.gradle);
        File script = new File(dir, "project/build.gradle");
        // Two tags and publishAlways on the older extension each count as a deprecated use.
        Files.write(script.toPath(), ("gradleEnterprise {\n  server = '" + serverUrl() + "'\n  buildScan {\n"
            + "    tag 'CI'\n    tag 'nightly'\n    publishAlways()\n  }\n}\n").getBytes(StandardCharsets.UTF_8));
        build.rootProject.apply(Collections.singletonMap("from", script));
        // WARN log events are captured by wrapping the console listener of Gradle's logger
        // context; every event is still forwarded, and the original listener is restored in
        // finally so later tests log as before.
        OutputEventListenerBackedLoggerContext logging = (OutputEventListenerBackedLoggerContext) LoggerFactory.getILoggerFactory();
        OutputEventListener console = logging.getOutputEventListener();
        List<String> warnings = new CopyOnWriteArrayList<>();
        logging.setOutputEventListener(event -> {
            if (event instanceof LogEvent && event.getLogLevel() == LogLevel.WARN) {
                warnings.add(((LogEvent) event).getMessage());
            }
            console.onOutput(event);
        });
        try {
            build.finish(null);
        } finally {
            logging.setOutputEventListener(console);
        }

        // The report is taken from its header line to the end of the warnings, so earlier warnings
        // do not matter.
        List<String> deprecations = warnings.subList(warnings.indexOf(warnings.stream().filter(w -> w.startsWith("WARNING: The following functionality has been deprecated")).findFirst().get()), warnings.size());
        // Two tag calls give one tag line, so each deprecated API is listed once, and
        // publishAlways is reported as removed rather than replaced.
        assertEquals(Arrays.asList(
            "WARNING: The following functionality has been deprecated and will be removed in the next major release of the Gradle plugin. Run with '-Ddevelocity.deprecation.captureOrigin=true' to see where the deprecated functionality is being used. For assistance with migration, see https://torronix.com/help/gradle-plugin-migration.",
            "- The deprecated \"gradleEnterprise.server\" API has been replaced by \"develocity.server\"",
            "- The deprecated \"gradleEnterprise.buildScan.tag\" API has been replaced by \"develocity.buildScan.tag\"",
            "- The \"buildScan.publishAlways\" API has been removed, the updated Develocity \"buildScan.publishing\" API publishes a Build Scan by default"
        ), deprecations);
        // The deprecated settings still work: the scan is published with two requests.
        assertEquals(2, requests.size(), requests.toString());
    }

    @Test
    void olderPublishModesReplaceEachOther() {
        GradleBuildExample build = build();
        build.settings.getPlugins().apply("com.torronix.enterprise");
        build.gradle.getBuildListenerBroadcaster().projectsLoaded(build.gradle);
        // The older extension is configured through its API here instead of a script.
        GradleEnterpriseExtension gradleEnterprise = build.settings.getExtensions().getByType(GradleEnterpriseExtension.class);
        gradleEnterprise.setServer(serverUrl());
        gradleEnterprise.getBuildScan().publishOnFailure();
        // publishAlways replaces publishOnFailure, so the build that finishes without failure is
        // still published.
        gradleEnterprise.getBuildScan().publishAlways();

        build.finish(null);

        assertEquals(2, requests.size(), requests.toString());
    }

    @Test
    void olderBuildScanIdRefusesGradleSixAndLater() {
        GradleBuildExample build = build();

        // Applying the old build-scan id on a project must fail; the thrown exception wraps a
        // BuildScanException, so the cause is checked.
        Throwable failure = assertThrows(RuntimeException.class, () -> build.rootProject.getPlugins().apply("com.torronix.build-scan"));

        assertTrue(failure.getCause() instanceof BuildScanException, String.valueOf(failure.getCause()));
        assertTrue(failure.getCause().getMessage().startsWith("The build scan plugin is not compatible with Gradle 6.0 and later."), failure.getCause().getMessage());
    }

    @Test
    void publishesAtBuildEndWithTheAccessKeyOfTheKeyFile() throws IOException {
        File keys = new File(dir, "gradle-home/develocity/keys.properties");
        keys.getParentFile().mkdirs();
        Files.write(keys.toPath(), "127.0.0.1=secret-key\n".getBytes(StandardCharsets.UTF_8));
        GradleBuildExample build = build();
        DevelocityConfiguration develocity = build.applyPlugin();
        develocity.getServer().set(serverUrl());
        develocity.getBuildScan().tag("CI");

        build.finish(null);

        assertEquals(2, requests.size(), requests.toString());
        // The first request is the token request on the publish path, with the key from the file
        // in its JSON body; the second goes to the upload URL from the token answer, with the
        // upload token header.
        assertTrue(requests.get(0).startsWith("/scans/publish/gradle/"), requests.get(0));
        assertTrue(requests.get(0).contains("\"accessKey\":\"secret-key\""), requests.get(0));
        assertTrue(requests.get(1).startsWith("/upload/s1 dDE "), requests.get(1));
        // A successful upload leaves no scan kept for publishing later.
        assertFalse(state(build).previousScan().exists());
    }

    @Test
    void aRejectedUploadKeepsTheScanForPublishPrevious() {
        // The server answers the upload with a rejection, so both requests are still made and the
        // scan is kept for the publish-previous task.
        rejectUploads = true;
        GradleBuildExample build = build();
        build.applyPlugin().getServer().set(serverUrl());

        build.finish(null);

        assertEquals(2, requests.size(), requests.toString());
        assertTrue(state(build).previousScan().isFile());
    }

    @Test
    void publicServerNeedsTheTermsOfUseAgreed() {
        GradleBuildExample build = build();
        DevelocityConfiguration develocity = build.applyPlugin();

        // Without a server or agreed terms of use there is no connection spec; setting the terms
        // URL and agreeing with yes gives one for the public server.
        assertNull(state(build).connectionSpec());

        develocity.getBuildScan().getTermsOfUseUrl().set("https://torronix.com/terms-of-service");
        develocity.getBuildScan().getTermsOfUseAgree().set("yes");
        assertTrue(state(build).connectionSpec().publicServer);
    }

    @Test
    void publishPreviousSendsTheScanTheLastBuildKept() {
        GradleBuildExample first = build();
        // onlyIf returning false stops publishing, so the first build sends nothing and keeps its
        // scan.
        first.applyPlugin().getBuildScan().getPublishing().onlyIf(context -> false);
        first.finish(null);
        assertTrue(state(first).previousScan().isFile());
        assertTrue(requests.isEmpty());

        GradleBuildExample second = build();
        second.applyPlugin().getServer().set(serverUrl());
        // The second build shares the first's Gradle user home, so its publish-previous task finds
        // the kept scan and sends it with two requests.
        second.runTask("buildScanPublishPrevious");

        assertEquals(2, requests.size(), requests.toString());
        // The token request names the first build's invocation id as the provided build id, so the
        // scan is published under the build that made it.
        assertTrue(requests.get(0).contains("\"providedBuildId\":\"" + state(first).buildInvocationId + "\""), requests.get(0));
        assertFalse(state(second).previousScan().exists());

        // Publishing removed the kept scan, so a second run has nothing to send and fails with
        // BuildScanException.
        BuildScanException nothingKept = assertThrows(BuildScanException.class, () -> second.runTask("buildScanPublishPrevious"));
        assertEquals("There is no previous build data available to publish.", nothingKept.getMessage());
    }

    @Test
    void provisionsAnAccessKeyIntoTheKeyFile() {
        // HttpServer picks the context with the longest matching path prefix, so this one takes
        // the provisioning paths from the catch-all context.
        server.createContext("/provision-access-key", ex -> {
            // The init request answers with a confirm path and a fetch path; the fetch request
            // answers with the key, and each answer's content type names its step.
            String kind = ex.getRequestURI().getPath().startsWith("/provision-access-key/init/gradle/") ? "init" : "fetch";
            byte[] answer = (kind.equals("init") ? "{\"confirm\":\"/confirm/k1\",\"fetch\":\"/provision-access-key/fetch/k1\"}"
                : "{\"key\":\"provisioned-key\"}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/vnd.gradle.key-provision-" + kind + "+json");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        GradleBuildExample build = build();
        build.applyPlugin().getServer().set(serverUrl());
        build.runTask("provisionDevelocityAccessKey");

        // The provisioned key is stored for the server's host.
        assertEquals(Optional.of("provisioned-key"), state(build).accessKey("127.0.0.1"));
    }

    @Test
    void uploadsInTheBackgroundFromAForkedProcess() throws InterruptedException {
        GradleBuildExample build = build();
        DevelocityConfiguration develocity = build.applyPlugin();
        develocity.getServer().set(serverUrl());
        // With upload in background, finishing hands the scan to a forked process, so the requests
        // arrive after finish returns.
        develocity.getBuildScan().getUploadInBackground().set(true);

        build.finish(null);

        // The scan waits as a .scan file in this upload directory until it has been sent.
        File uploads = new File(state(build).dataDir, "upload");
        // Polls up to 100 times at 100 ms, about 10 s, until both requests arrived and no .scan
        // file is left.
        for (int i = 0; i < 100 && (requests.size() < 2 || uploads.listFiles((d, name) -> name.endsWith(".scan")).length > 0); i++) {
            Thread.sleep(100);
        }
        assertEquals(2, requests.size(), requests.toString());
        assertEquals(0, uploads.listFiles((d, name) -> name.endsWith(".scan")).length);
        // After a good upload one .log file remains, and no failures log is written.
        assertEquals(1, uploads.listFiles((d, name) -> name.endsWith(".log")).length);
        assertFalse(new File(state(build).dataDir, "background-upload-failures.log").exists());
    }

    @Test
    void theExampleBuildPublishesItsEnvironmentRequestedTasksTaskOutcomesAndFailure() throws Exception {
        File[] scans;
        // A local scan server on a free port stores each scan it receives under dir/server;
        // try-with-resources closes it before the checks.
        try (ScanServer scanServer = new ScanServer(0, new File(dir, "server").toPath())) {
            GradleBuildExample.run(dir, scanServer);
            scans = new File(dir, "server").listFiles((d, name) -> name.endsWith(".scan"));
        }
        // Exactly one scan was received, from the one build the example ran.
        assertEquals(1, scans.length);
        // Events are compared in their type-plus-toString form, e.g. "BUILD_STARTED_1_0
        // BuildStarted_1_0{}".
        List<String> events = events(scans[0]);

        assertTrue(events.get(0).startsWith("BUILD_STARTED_1_0 "), events.toString());
        for (String environment : Arrays.asList("OS_1_0", "JVM_1_0", "HARDWARE_1_0", "LOCALITY_1_0", "ENCODING_1_0", "BUILD_MODES_1_1", "JVM_ARGS_1_0", "BUILD_AGENT_1_0")) {
            assertTrue(events.stream().anyMatch(e -> e.startsWith(environment + " ")), environment + " in " + events);
        }
        // The requested tasks list all five tasks of the example in order, with none excluded.
        assertTrue(events.contains("BUILD_REQUESTED_TASKS_1_0 BuildRequestedTasks_1_0{requested=[hello, test, flakyTest, connectedDebugAndroidTest, broken], excluded=[]}"), events.toString());
        for (String task : Arrays.asList(":hello", ":broken")) {
            assertTrue(events.stream().anyMatch(e -> e.startsWith("TASK_STARTED_1_6 ") && e.contains("path='" + task + "'")), task + " in " + events);
        }
        // The task is realized, then run, under one id.
        String started = events.stream().filter(e -> e.startsWith("TASK_STARTED_1_6 ") && e.contains("path=':hello'")).findFirst().orElseThrow(AssertionError::new);
        // The greedy regex keeps only the digits after "{id=", e.g. "...{id=7, ..." becomes "7".
        String id = started.replaceAll(".*\\{id=(\\d+),.*", "$1");
        // The id is matched with its trailing comma, so id 1 cannot match id 12.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("TASK_REALIZATION_STARTED_1_1 ") && e.contains("{id=" + id + ",") && e.contains("path=':hello'")), events.toString());
        assertTrue(events.stream().anyMatch(e -> e.startsWith("TASK_FINISHED_1_8 ") && e.contains("path=':hello'") && e.contains("SUCCESS")), events.toString());
        assertTrue(events.stream().anyMatch(e -> e.startsWith("TASK_FINISHED_1_8 ") && e.contains("path=':broken'") && e.contains("FAILED")), events.toString());
        // A task with no dependencies gives a planned node with all four lists empty, under the
        // same id.
        assertTrue(events.contains("PLANNED_NODE_1_0 PlannedNode_1_0{id=" + id + ", dependencies=[], mustRunAfter=[], shouldRunAfter=[], finalizedBy=[]}"), events.toString());
        for (String captured : Arrays.asList("BUILD_CACHE_CONFIGURATION_1_1", "CONFIGURATION_RESOLUTION_STARTED_1_2", "CONFIGURATION_RESOLUTION_DATA_1_3", "CONFIGURATION_RESOLUTION_FINISHED_2_0")) {
            assertTrue(events.stream().anyMatch(e -> e.startsWith(captured + " ")), captured + " in " + events);
        }
        // The build's finish is the last event and carries the failing task's message, so a failed
        // build still writes its scan.
        String finished = events.get(events.size() - 1);
        assertTrue(finished.startsWith("BUILD_FINISHED_1_0 ") && finished.contains("The example's failing task"), finished);
    }

    @Test
    void configurationResolutionFromALocalRepositoryIsInTheScan() throws IOException {
        GradleBuildExample build = build();
        // resolve runs the resolution; dumpedEventsOf then ends the build and reads the dump,
        // whose events must name the MAVEN repository, the configuration, module lib 1.0 and a
        // finish without failure.
        build.applyPlugin();
        assertEquals(1, build.dependencyOnALocalRepository("example").resolve().size());

        List<String> events = dumpedEventsOf(build);
        assertTrue(events.stream().anyMatch(e -> e.startsWith("REPOSITORY_1_0 ") && e.contains("MAVEN")), events.toString());
        assertTrue(events.stream().anyMatch(e -> e.startsWith("CONFIGURATION_RESOLUTION_STARTED_1_2 ") && e.contains("example")), events.toString());
        assertTrue(events.stream().anyMatch(e -> e.startsWith("CONFIGURATION_RESOLUTION_DATA_1_3 ") && e.contains("module='lib'") && e.contains("version='1.0'")), events.toString());
        assertTrue(events.stream().anyMatch(e -> e.startsWith("CONFIGURATION_RESOLUTION_FINISHED_2_0 ") && e.contains("failed=false")), events.toString());
    }

    @Test
    void aSecondResolutionSendsOnlyWhatIsNewAndAnUnresolvedDependencyFailsItsGraph() throws IOException {
        GradleBuildExample build = build();
        build.applyPlugin();
        build.dependencyOnALocalRepository("example").resolve();
        Configuration other = build.rootProject.getConfigurations().create("other");
        build.rootProject.getDependencies().add("other", "org.example:lib:1.0");
        build.rootProject.getDependencies().add("other", "org.example:missing:1.0");
        // Resolving other fails for exactly one dependency, the missing module; lib still
        // resolves.
        assertEquals(1, other.getIncoming().getResolutionResult().getAllDependencies().stream().filter(d -> d instanceof UnresolvedDependencyResult).count());

        List<String> events = dumpedEventsOf(build);
        List<String> data = events.stream().filter(e -> e.startsWith("CONFIGURATION_RESOLUTION_DATA_1_3 ")).collect(Collectors.toList());
        // Each resolution gives one data event, two in all; the second must leave out lib, already
        // sent with the first, and list missing with failure ids.
        assertEquals(2, data.size(), events.toString());
        assertFalse(data.get(1).contains("module='lib'"), data.get(1));
        assertTrue(data.get(1).contains("module='missing'") && !data.get(1).contains("failureIds=[]"), data.get(1));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("EXCEPTION_DATA_1_1 ") && e.contains("org.example:missing:1.0")), events.toString());
        // reduce keeps the last finished event, the one for other, which must be marked failed and
        // map its dependency to the failure.
        String finished = events.stream().filter(e -> e.startsWith("CONFIGURATION_RESOLUTION_FINISHED_2_0 ")).reduce((a, b) -> b).get();
        assertTrue(finished.contains("failed=true") && !finished.contains("dependencyToFailure=null"), finished);
    }

    @Test
    void downloadsFromAnHttpRepositoryWithinATaskAreInTheScanWithTheTaskAsOwner() throws IOException {
        GradleBuildExample build = build();
        build.applyPlugin();
        File repository = build.writeLocalRepository();
        // Serves a local repository's files over HTTP under /maven/; a missing file gets 404 and
        // no body, and a HEAD request gets headers only, since -1 as length means no body.
        server.createContext("/maven/", ex -> {
            File file = new File(repository, ex.getRequestURI().getPath().substring("/maven/".length()));
            byte[] content = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            ex.sendResponseHeaders(file.isFile() ? 200 : 404, ex.getRequestMethod().equals("HEAD") || content.length == 0 ? -1 : content.length);
            ex.getResponseBody().write(ex.getRequestMethod().equals("HEAD") ? new byte[0] : content);
            ex.close();
        });
        Configuration remote = build.dependencyOn("remote", URI.create(serverUrl() + "/maven/"));
        // Resolving inside the task's action makes the downloads belong to the task, which the
        // download events' owner shows.
        build.rootProject.getTasks().register("fetch", t -> t.doLast(x -> remote.resolve()));
        build.runTask("fetch");

        List<String> events = dumpedEventsOf(build);
        String started = events.stream().filter(e -> e.startsWith("NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2 ") && e.contains("lib-1.0.jar")).findFirst().orElseThrow(() -> new AssertionError(events));
        // The jar's download must be a READ owned by a task, and exactly two downloads must start
        // and two finish.
        assertTrue(started.contains("downloadType=READ,") && started.contains("owner=NetworkDownloadActivityOwnerRef_1_0{type=TASK"), started);
        assertEquals(2, events.stream().filter(e -> e.startsWith("NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2 ")).count(), events.toString());
        assertEquals(2, events.stream().filter(e -> e.startsWith("NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2 ")).count(), events.toString());
    }

    @Test
    void theBuildCacheConfigurationIsInTheScan() throws IOException {
        GradleBuildExample build = build();
        build.applyPlugin();
        build.useLocalBuildCache();

        // reduce keeps the last configuration event, which must show a local directory cache under
        // build-cache, no remote cache type and the root build path.
        String configuration = dumpedEventsOf(build).stream().filter(e -> e.startsWith("BUILD_CACHE_CONFIGURATION_1_1 ")).reduce((first, last) -> last).orElseThrow(AssertionError::new);
        assertTrue(configuration.contains("local=BuildCacheConnector_1_0{type='directory'") && configuration.contains("build-cache") && configuration.contains("enabled=true}"), configuration);
        assertTrue(configuration.contains("remote=BuildCacheConnector_1_0{type='null'") && configuration.endsWith("enabled=true, buildPath=':'}"), configuration);
    }

    @Test
    void theLocalBuildCacheLoadsAndStoresOfATaskAreInTheScanUnderTheTask() throws IOException {
        GradleBuildExample build = build();
        build.applyPlugin();
        build.useLocalBuildCache();
        // generateTask and runCached come from the remote cache test and run here against the
        // local cache controller.
        org.gradle.api.Task task = RemoteBuildCacheTest.generateTask(build, "hello cache");
        org.gradle.caching.internal.controller.BuildCacheController controller = build.gradle.getServices().get(org.gradle.caching.internal.controller.BuildCacheController.class);
        // The first cached run misses and returns false; the second loads the stored entry and
        // returns true.
        build.runInTask("generate", () -> assertFalse(RemoteBuildCacheTest.runCached(controller, build, task)));
        build.runInTask("generate", () -> assertTrue(RemoteBuildCacheTest.runCached(controller, build, task), "FROM-CACHE"));

        List<String> events = dumpedEventsOf(build);
        // The task's execution id comes from its first TASK_FINISHED event, and load events must
        // carry it as executionId.
        long taskId = Long.parseLong(events.stream().filter(e -> e.startsWith("TASK_FINISHED_1_8 ")).findFirst().orElseThrow(AssertionError::new).replaceAll(".*\\{id=(\\d+),.*", "$1"));
        List<String> loads = events.stream().filter(e -> e.startsWith("BUILD_CACHE_LOCAL_LOAD_")).collect(Collectors.toList());
        // Four load events: a start and a finish for each run, ids 1 and 2; the miss has no
        // archive size and the hit has one.
        assertEquals(4, loads.size(), events.toString());
        assertTrue(loads.get(0).contains("executionId=" + taskId + ", id=1, cacheKey="), loads.toString());
        assertTrue(loads.stream().anyMatch(e -> e.contains("id=1, hit=false, archiveSize=null, failureId=null")), loads.toString());
        assertTrue(loads.stream().anyMatch(e -> e.contains("id=2, hit=true, archiveSize=") && !e.contains("archiveSize=null")), loads.toString());
        // The entry's packing, captured with the remote events, takes the first store id.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("BUILD_CACHE_LOCAL_STORE_STARTED_1_0 ") && e.contains("executionId=" + taskId + ", id=2,")), events.toString());
        // The entry stored after the miss finishes as stored, without failure.
        assertTrue(events.contains("BUILD_CACHE_LOCAL_STORE_FINISHED_1_0 BuildCacheLocalStoreFinished_1_0{id=2, stored=true, failureId=null}"), events.toString());
    }

    @Test
    void aTransformRunInAPlannedStepIsInTheScanWithItsExecutionAndAction() throws IOException {
        GradleBuildExample build = build();
        build.applyPlugin();
        // A transform runs in a planned step and turns lib-1.0.jar into lib-1.0.jar.txt.
        java.util.Set<File> files = build.resolveTransformedInPlannedStep(build.dependencyOnALocalRepository("example"));
        assertEquals(Collections.singletonList("lib-1.0.jar.txt"), files.stream().map(File::getName).collect(Collectors.toList()));

        // The identification of the execution is progress Gradle emits through the emitter of its
        // build session, which the test fixture does not connect to the operation listeners.
        List<String> events = dumpedEventsOf(build).stream().filter(e -> e.contains("Transform")).collect(Collectors.toList());
        // Each transform event has id 1, and the events nest: step, execution, action, then their
        // finishes in reverse order.
        assertEquals(Arrays.asList(
            "PLANNED_TRANSFORM_STEP_STARTED_1_0 PlannedTransformStepStarted_1_0{id=1, transformActionClassName=" + GradleBuildExample.JarToText.class.getName() + "}",
            "TRANSFORM_EXECUTION_STARTED_1_0 TransformExecutionStarted_1_0{id=1}",
            "TRANSFORM_ACTION_STARTED_1_0 TransformActionStarted_1_0{executionId=1}",
            "TRANSFORM_ACTION_FINISHED_1_0 TransformActionFinished_1_0{executionId=1}",
            "TRANSFORM_EXECUTION_FINISHED_1_1 TransformExecutionFinished_1_1{id=1, failureId=null, outcome=SUCCESS, executionReasons=[No history is available.], "
                + "cachingDisabledReasonCategory=BUILD_CACHE_DISABLED, cachingDisabledReasonMessage=Build cache is disabled, originBuildInvocationId=null, originBuildCacheKeyBytes=null, originExecutionTime=null}",
            "PLANNED_TRANSFORM_STEP_FINISHED_1_1 PlannedTransformStepFinished_1_1{id=1, failureId=null, outcome=SUCCESS}"), events);
    }

    @Test
    void theCalculatedTaskGraphIsInTheScanWithItsPlannedTasksUnderTheIdsTheyRunWith() throws IOException {
        GradleBuildExample build = build();
        build.applyPlugin();
        build.rootProject.getTasks().register("compile");
        build.rootProject.getTasks().register("assemble", t -> t.dependsOn("compile"));
        // The graph is calculated before the tasks run, and both tasks must run so their
        // TASK_STARTED events give the ids the planned nodes must match.
        build.calculateTaskGraph("compile", "assemble");
        build.runTask("compile");
        build.runTask("assemble");

        List<String> events = dumpedEventsOf(build);
        List<String> graph = events.stream().filter(e -> e.startsWith("TASK_GRAPH_") || e.startsWith("PLANNED_NODE_")).collect(Collectors.toList());
        String compileId = taskId(events, ":compile");
        String assembleId = taskId(events, ":assemble");
        // assemble's planned node lists compile's id as its dependency, and the graph's finish
        // names both requested paths.
        assertEquals(Arrays.asList(
            "TASK_GRAPH_CALCULATION_STARTED_1_2 TaskGraphCalculationStarted_1_2{id=1, buildPath=':', parent=null}",
            "PLANNED_NODE_1_0 PlannedNode_1_0{id=" + compileId + ", dependencies=[], mustRunAfter=[], shouldRunAfter=[], finalizedBy=[]}",
            "PLANNED_NODE_1_0 PlannedNode_1_0{id=" + assembleId + ", dependencies=[" + compileId + "], mustRunAfter=[], shouldRunAfter=[], finalizedBy=[]}",
            "TASK_GRAPH_CALCULATION_FINISHED_1_2 TaskGraphCalculationFinished_1_2{id=1, requestedTaskPaths=[compile, assemble], excludedTaskPaths=[], failureId=null}"), graph);
    }

    private static String taskId(List<String> events, String path) {
        // Takes the id of the first TASK_STARTED event for the path, with the same regex as the
        // other id lookups.
        return events.stream().filter(e -> e.startsWith("TASK_STARTED_1_6 ") && e.contains("path='" + path + "'")).findFirst().orElseThrow(AssertionError::new)
            .replaceAll(".*\\{id=(\\d+),.*", "$1");
    }

    @Test
    void theMachinesResourcesAreSampledOverTheBuildAndInTheScanAtItsEnd() throws IOException {
        // A 50 ms sampling period against a 1,500 ms task leaves room for many samples; the test
        // asks only for more than one, nonzero total memory and at least one process.
        System.setProperty("scan.resource-usage.internal.periodMillis", "50");
        try {
            GradleBuildExample build = build();
            build.applyPlugin();
            build.rootProject.getTasks().register("work", t -> t.doLast(x -> {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }));
            build.runTask("work");

            String usage = dumpedEventsOf(build).stream().filter(e -> e.startsWith("RESOURCE_USAGE_2_0 ")).findFirst().orElseThrow(AssertionError::new);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("samples=(\\d+), totalMemory=(\\d+), processes=(\\d+)").matcher(usage);
            assertTrue(m.find(), usage);
            assertTrue(Integer.parseInt(m.group(1)) > 1 && Long.parseLong(m.group(2)) > 0 && Integer.parseInt(m.group(3)) > 0, usage);
        } finally {
            // Cleared so later tests sample at the default period.
            System.clearProperty("scan.resource-usage.internal.periodMillis");
        }
    }

    @Test
    void twoApplicationsInOneBuildCheckInOnceWithBothFactoriesAndEachWritesItsScan() throws IOException {
        System.setProperty("com.torronix.scan.multi-application", "true");
        try {
            GradleBuildExample build = build();
            // Applies the plugin by its id, then bootstraps a second copy with the SECOND_OF_MULTI
            // init type and the same Gradle, settings and project accessors.
            build.settings.getPlugins().apply("com.torronix.develocity");
            // A second copy of the plugin, as another class loader's application in the same build
            // makes it.
            PluginBootstrap.apply(build.settings, PluginBootstrap.InitType.SECOND_OF_MULTI, BuildAgentVersions.forGradle(build.gradle), build.gradle,
                build.settings.getSettingsDir(), new PluginFacade(DevelocityPlugin.class, GradleEnterprisePlugin.class, "com.torronix.enterprise", "Develocity"),
                build.gradle::rootProject, build.gradle::allprojects);
            build.gradle.getBuildListenerBroadcaster().projectsLoaded(build.gradle);
            BuildState first = state(build);
            // The second copy registers its state under a secondary key, and the two states must
            // be different objects.
            BuildState second = StateAccessRegistry.forGradle(build.gradle).find("develocityStateAccessSecondary").getBuild();
            assertNotSame(first, second);

            System.setProperty(BuildState.DUMP_PROPERTY, "");
            try {
                build.finish(null);
            } finally {
                System.clearProperty(BuildState.DUMP_PROPERTY);
            }
            // Each state writes its own dump, so two scan files are counted here rather than read
            // with dumpedEventsIn, which requires exactly one.
            assertEquals(2, new File(dir, "project").listFiles((d, name) -> name.startsWith("build-scan-") && name.endsWith(".scan")).length);
        } finally {
            System.clearProperty("com.torronix.scan.multi-application");
        }
    }

    /**
     * Finishes the build with the dump property set, so the scan is written into the project
     * directory instead of published, then reads it back; the property is cleared even when
     * finishing throws.
     */
    private List<String> dumpedEventsOf(GradleBuildExample build) throws IOException {
        System.setProperty(BuildState.DUMP_PROPERTY, "");
        try {
            build.finish(null);
        } finally {
            System.clearProperty(BuildState.DUMP_PROPERTY);
        }
        return dumpedEvents();
    }

    @Test
    void androidConnectedReportIsImportedByItsFinalizerIntoTheScan() throws IOException {
        GradleBuildExample build = build();
        build.applyPlugin().getServer().set(serverUrl());
        build.registerConnectedAndroidTest("connectedDebugAndroidTest");
        // The finalizer task imports the connected test's JUnit XML reports into the scan.
        build.runTask("connectedDebugAndroidTest");
        build.runTask("connectedDebugAndroidTestImportJUnitXmlReports");
        System.setProperty(BuildState.DUMP_PROPERTY, "");
        try {
            build.finish(null);
        } finally {
            System.clearProperty(BuildState.DUMP_PROPERTY);
        }

        List<String> tests = dumpedEvents().stream().filter(e -> e.startsWith("TEST_") || e.startsWith("EXCEPTION_DATA")).collect(Collectors.toList());
        // Each test name carries the device and module in brackets, and the class name is set with
        // suite false.
        String suffix = " [Pixel_7(AVD) - 14][][app]', className='com.example.app.MainActivityTest', suite=false}";
        // Seven events: opensMainScreen start and finish, showsGreeting start, its exception and
        // its failed finish pointing at failure 1, then a third test that starts and finishes
        // skipped.
        assertEquals(7, tests.size(), tests.toString());
        assertTrue(tests.get(0).startsWith("TEST_STARTED_1_0 ") && tests.get(0).endsWith("id=1, parent=null, name='opensMainScreen" + suffix), tests.get(0));
        assertTrue(tests.get(1).endsWith("id=1, failed=false, skipped=false, failureId=null}"), tests.get(1));
        assertTrue(tests.get(2).endsWith("id=2, parent=null, name='showsGreeting" + suffix), tests.get(2));
        assertTrue(tests.get(3).startsWith("EXCEPTION_DATA_1_1 ") && tests.get(3).contains("java.lang.AssertionError") && tests.get(3).contains("MainActivityTest.java"), tests.get(3));
        assertTrue(tests.get(4).endsWith("id=2, failed=true, skipped=false, failureId=1}"), tests.get(4));
        assertTrue(tests.get(6).endsWith("id=3, failed=false, skipped=true, failureId=null}"), tests.get(6));
    }

    @Test
    void testTaskTestsAreInTheScanWithOutcomeAndOutput() throws IOException {
        GradleBuildExample build = build();
        build.applyPlugin().getServer().set(serverUrl());
        build.registerTests("test");
        RuntimeException failure = null;
        try {
            // The test task fails because one test fails; the exception is passed to finish so the
            // build ends as failed.
            build.runTask("test");
        } catch (RuntimeException e) {
            failure = e;
        }
        assertNotNull(failure);
        System.setProperty(BuildState.DUMP_PROPERTY, "");
        try {
            build.finish(failure);
        } finally {
            System.clearProperty(BuildState.DUMP_PROPERTY);
        }

        List<String> events = dumpedEvents().stream().filter(e -> e.startsWith("TEST_") || e.startsWith("EXCEPTION_DATA")).collect(Collectors.toList());
        // The local executor the tests ran on: assigned to the task before its first test, released when the task ends.
        assertEquals("TEST_EXECUTOR_ASSIGNED_1_0 TestExecutorAssigned_1_0{task=1, id=1, name=Gradle Test Executor 1, hostname=null, poolId=null, remote=false}", events.get(0));
        assertEquals("TEST_EXECUTOR_RELEASED_1_0 TestExecutorReleased_1_0{task=1, id=1}", events.get(events.size() - 1));
        List<String> tests = events.subList(1, events.size() - 1);
        String inClass = ", parent=2, name='%s', className='com.torronix.example.greeting.GreetingChecks', suite=false";
        // Twelve events: 2 to open nodes 1 and 2, 2 each for tests 3 and 5, 4 for test 4 with its
        // output and exception, and 2 more after test 5.
        assertEquals(12, tests.size(), tests.toString());
        assertTrue(tests.get(0).contains("id=1, parent=null, name='Gradle Test Executor 1'") && tests.get(0).contains("executor=1"), tests.get(0));
        assertTrue(tests.get(1).contains("id=2, parent=1, name='com.torronix.example.greeting.GreetingChecks'"), tests.get(1));
        assertTrue(tests.get(2).startsWith("TEST_STARTED_1_3 ") && tests.get(2).contains("id=3" + String.format(inClass, "greetsByName")), tests.get(2));
        assertTrue(tests.get(3).endsWith("id=3, failed=false, skipped=false, failureId=null}"), tests.get(3));
        assertTrue(tests.get(4).contains("id=4" + String.format(inClass, "greetsInFrench")), tests.get(4));
        // A failed test's output is kept; that of a test that passed is not.
        assertTrue(tests.get(5).startsWith("TEST_OUTPUT_1_0 ") && tests.get(5).contains("owner=4, message='greeting Ada in French"), tests.get(5));
        assertTrue(tests.get(6).startsWith("EXCEPTION_DATA_1_1 ") && tests.get(6).contains("expected: <Bonjour, Ada> but was: <Hello, Ada>"), tests.get(6));
        assertTrue(tests.get(7).endsWith("id=4, failed=true, skipped=false, failureId=1}"), tests.get(7));
        assertTrue(tests.get(8).contains("id=5" + String.format(inClass, "greetsInKlingon")), tests.get(8));
        assertTrue(tests.get(9).endsWith("id=5, failed=false, skipped=true, failureId=null}"), tests.get(9));
    }

    @Test
    void flakyTestPassesOnRetryAndTheScanHoldsBothExecutions() throws IOException {
        // RUNS is static, so it is reset before the build to count only this test's runs.
        FlakySample.RUNS.set(0);
        GradleBuildExample build = build();
        build.applyPlugin().getServer().set(serverUrl());
        build.registerFlakyTests("flakyTest", 2, false);
        build.runTask("flakyTest");
        System.setProperty(BuildState.DUMP_PROPERTY, "");
        try {
            build.finish(null);
        } finally {
            System.clearProperty(BuildState.DUMP_PROPERTY);
        }

        // The failed attempt is in the scan as skipped, the retry that passed after it.
        assertEquals(2, FlakySample.RUNS.get());
        List<String> tests = dumpedEvents().stream().filter(e -> e.startsWith("TEST_")).collect(Collectors.toList());
        // \b stops id= from matching inside a longer field name; the greedy prefix then takes the
        // last such id in the line.
        List<String> runs = tests.stream().filter(e -> e.contains("name='failsOnce'")).map(e -> e.replaceAll(".*\\bid=(\\d+),.*", "$1")).collect(Collectors.toList());
        assertEquals(2, runs.size(), tests.toString());
        assertTrue(tests.contains("TEST_FINISHED_1_1 TestFinished_1_1{task=1, id=" + runs.get(0) + ", failed=false, skipped=true, failureId=null}"), tests.toString());
        assertTrue(tests.contains("TEST_FINISHED_1_1 TestFinished_1_1{task=1, id=" + runs.get(1) + ", failed=false, skipped=false, failureId=null}"), tests.toString());
    }

    private List<String> dumpedEvents() throws IOException {
        return dumpedEventsIn(new File(dir, "project"));
    }

    /**
     * The events of the scan the build dumped into its project directory, each as its type and data.
     */
    static List<String> dumpedEventsIn(File projectDir) throws IOException {
        // Exactly one dump must exist; the multi-application test counts its two files itself.
        File[] dumps = projectDir.listFiles((d, name) -> name.startsWith("build-scan-") && name.endsWith(".scan"));
        assertEquals(1, dumps.length);
        List<String> events = new ArrayList<>();
        KryoEventSerializer codec = new KryoEventSerializer();
        try (EventStreamReader reader = new KryoScanEventReader(new FileInputStream(dumps[0]), 1 << 20, size -> { })) {
            // readNext returns false at the end of the stream; each event is stored as its type, a
            // space and the toString of its deserialized data.
            while (reader.readNext((metadata, data, type) -> events.add(type + " " + codec.deserialize(data, type)))) {
            }
        }
        return events;
    }

    @Test
    void dumpWritesTheScanIntoTheProjectInsteadOfPublishing() throws IOException {
        GradleBuildExample build = build();
        DevelocityConfiguration develocity = build.applyPlugin();
        develocity.getServer().set(serverUrl());
        develocity.getBuildScan().tag("CI");
        System.setProperty(BuildState.DUMP_PROPERTY, "");
        try {
            build.finish(null);
        } finally {
            System.clearProperty(BuildState.DUMP_PROPERTY);
        }

        // With the dump property set nothing is sent, and the single dump starts with
        // BuildStarted, holds the tag and ends with BuildFinished without failure.
        assertTrue(requests.isEmpty());
        File[] dumps = new File(dir, "project").listFiles((d, name) -> name.startsWith("build-scan-") && name.endsWith(".scan"));
        assertEquals(1, dumps.length);
        List<String> events = events(dumps[0]);
        assertEquals("BUILD_STARTED_1_0 BuildStarted_1_0{}", events.get(0));
        assertTrue(events.contains("USER_TAG_1_0 UserTag_1_0{tag='CI'}"), events.toString());
        assertEquals("BUILD_FINISHED_1_0 BuildFinished_1_0{failure=null}", events.get(events.size() - 1));
    }

    /**
     * The scan's events read back with the server's reader, each as its type and data.
     */
    private static List<String> events(File scan) throws IOException {
        // Reads any scan file, e.g. one the scan server stored, the same way dumpedEventsIn reads
        // a dump.
        List<String> events = new ArrayList<>();
        KryoEventSerializer codec = new KryoEventSerializer();
        try (EventStreamReader reader = new KryoScanEventReader(new FileInputStream(scan), 1 << 20, size -> { })) {
            while (reader.readNext((metadata, data, type) -> events.add(type + " " + codec.deserialize(data, type)))) {
            }
        }
        return events;
    }
}
