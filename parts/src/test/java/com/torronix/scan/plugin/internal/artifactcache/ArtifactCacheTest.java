/*
 * Exercises the two sides of the artifact cache files under a build user home. The edge lookup
 * reads the restore record written by a restore helper and maps restored files to the edge
 * location they came from. The project registry is written only when a restore record exists and a
 * workspace root is known. A FeedbackReporter that records warnings and info messages in lists
 * lets each test check what was reported. Registry files are found by listing the project-registry
 * directory in sorted order and are decoded with the restore record codec into JSON maps.
 */
package com.torronix.scan.plugin.internal.artifactcache;

import com.torronix.develocity.agent.gradle.GradleBuildExample;
import com.torronix.develocity.artifactcache.json.JsonMappers;
import com.torronix.develocity.artifactcache.restorerecord.RestoreRecordCodec;
import com.torronix.develocity.artifactcache.restorerecord.RestoreRecordFiles;
import com.torronix.scan.eventmodel.fileref.FileRefRootType_1;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.stubs.scanserver.ScanServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Artifact Cache files in the Gradle user home: the restore record the restore tool leaves,
 * read by the lookup, and the project registry the plugin writes for the tool.
 */
class ArtifactCacheTest {

    @TempDir
    Path dir;

    private final List<String> warnings = new ArrayList<>();
    private final List<String> infos = new ArrayList<>();
    private final FeedbackReporter feedback = new FeedbackReporter() {
        @Override
        public void warn(String message) {
            warnings.add(message);
        }

        @Override
        public void info(String message) {
            infos.add(message);
        }
    };

    @Test
    void aRestoredFileIsFoundAtTheEdgeOfTheRestoreRecord() throws IOException {
        Path home = dir.resolve("gradle-home");
        // The restored file lies inside the home's module cache. The record written next lists
        // only this one path, as the count in the info message confirms.
        Path restored = home.resolve("caches/modules-2/files-2.1/org.example/lib/1.0/abc/lib-1.0.jar");
        writeRestoreRecord(home, restored);

        ArtifactEdgeLookup lookup = ArtifactEdgeLookup.create(home.toFile(), feedback);

        // A path in the record maps to the location name and URL given when the record was
        // written. Any other path, even under the same home, finds nothing.
        assertEquals(Optional.of(new ArtifactCacheLocation("Frankfurt", "https://edge-fra.example.com")), lookup.find(restored));
        assertEquals(Optional.empty(), lookup.find(home.resolve("caches/other.jar")));
        assertEquals(Collections.singletonList("Read the Artifact Cache restore record at "
            + RestoreRecordFiles.getDefault().forContentRoot(home) + " listing 1 artifacts"), infos);
        assertTrue(warnings.isEmpty(), warnings.toString());
    }

    @Test
    void aMissingOrUnreadableRestoreRecordFindsNothing() throws IOException {
        Path home = dir.resolve("gradle-home");
        // No record exists yet; this is reported as info rather than as a warning, and the lookup
        // finds nothing.
        ArtifactEdgeLookup lookup = ArtifactEdgeLookup.create(home.toFile(), feedback);
        assertEquals(Optional.empty(), lookup.find(home.resolve("a.jar")));
        assertTrue(infos.get(0).startsWith("No Artifact Cache restore record at "), infos.toString());

        Path record = RestoreRecordFiles.getDefault().forContentRoot(home);
        Files.createDirectories(record.getParent());
        // A record whose edge object is empty fails to read. This is reported as the single
        // warning, and the lookup again finds nothing.
        Files.write(record, "{\"edge\":{}}".getBytes(StandardCharsets.UTF_8));
        lookup = ArtifactEdgeLookup.create(home.toFile(), feedback);
        assertEquals(Optional.empty(), lookup.find(home.resolve("a.jar")));
        assertEquals(1, warnings.size());
        assertTrue(warnings.get(0).startsWith("Failed to read the Artifact Cache restore record at " + record), warnings.toString());
    }

    @Test
    void theIncludedBuildsAreWrittenToTheProjectRegistry() throws IOException {
        Path home = dir.resolve("gradle-home");
        writeRestoreRecord(home, home.resolve("a.jar"));
        // The workspace root comes from the WORKSPACE entry of the roots map.
        ArtifactCacheProjectRegistry registry = ArtifactCacheProjectRegistry.create(home.toFile(),
            Collections.singletonMap(FileRefRootType_1.WORKSPACE, "/work/app"), feedback);

        // Of the three registrations, only "/work/app/build-logic" ends up in the written list.
        // The ":" entry and the repeated one add no paths.
        registry.register(":", "/work/app");
        registry.register(":build-logic", "/work/app/build-logic");
        registry.register(":build-logic", "/work/app/build-logic");
        registry.write();

        List<Path> files = registryFiles(home);
        assertEquals(1, files.size(), files.toString());
        assertTrue(files.get(0).getFileName().toString().matches("registry-1-\\d+-\\d+\\.bin"), files.toString());
        // The file's bytes go through the record codec before being parsed as JSON.
        Map<?, ?> written = JsonMappers.getMapper().readValue(RestoreRecordCodec.decode(files.get(0)), Map.class);
        assertEquals("/work/app", written.get("workspaceRoot"));
        assertEquals(Collections.singletonList("/work/app/build-logic"), written.get("projectPaths"));
        assertTrue(warnings.isEmpty(), warnings.toString());
    }

    @Test
    void noRegistryIsWrittenWithoutARestoreRecordOrAWorkspaceRoot() throws IOException {
        Path home = dir.resolve("gradle-home");
        Map<FileRefRootType_1, String> roots = Collections.singletonMap(FileRefRootType_1.WORKSPACE, "/work/app");
        // With no restore record yet, create returns the shared NOOP registry even though a
        // workspace root is given.
        assertSame(ArtifactCacheProjectRegistry.NOOP, ArtifactCacheProjectRegistry.create(home.toFile(), roots, feedback));

        writeRestoreRecord(home, home.resolve("a.jar"));
        // With a record but an empty roots map, register and write still run but leave no
        // project-registry directory behind.
        ArtifactCacheProjectRegistry registry = ArtifactCacheProjectRegistry.create(home.toFile(), Collections.emptyMap(), feedback);
        registry.register(":included", "/work/included");
        registry.write();
        assertFalse(Files.exists(home.resolve(".develocity/artifact-cache/project-registry")));
    }

    @Test
    void theExampleBuildLeavesTheProjectRegistryForTheRestoreTool() throws Exception {
        // The example build runs against a scan server on a free port, which is closed once the
        // build is done.
        try (ScanServer server = new ScanServer(0, dir.resolve("server"))) {
            GradleBuildExample.run(dir.toFile(), server);
        }

        List<Path> files = registryFiles(dir.resolve("gradle-home"));
        assertEquals(1, files.size(), files.toString());
        Map<?, ?> written = JsonMappers.getMapper().readValue(RestoreRecordCodec.decode(files.get(0)), Map.class);
        // toRealPath resolves links in the temporary directory's path, matching the real path that
        // ends up in the registry.
        assertEquals(dir.resolve("project").toRealPath().toString(), written.get("workspaceRoot"));
        // The root build is not recorded; the buildSrc build's root project is.
        assertEquals(Collections.singletonList(dir.resolve("project").toRealPath().resolve("buildSrc").toString()), written.get("projectPaths"));
    }

    @Test
    void aBuildCapturedJustBeforeTheEndOfTheBuildIsInTheProjectRegistry() throws Exception {
        Path home = dir.resolve("gradle-home");
        writeRestoreRecord(home, home.resolve("a.jar"));
        // Drives a build step by step, so a buildSrc build is captured right before finish ends
        // the build.
        GradleBuildExample build = GradleBuildExample.start(dir.resolve("project").toFile(), home.toFile());
        build.applyPlugin();
        build.buildBuildSrc(":pricing-lib");
        build.finish(null);

        Map<?, ?> written = JsonMappers.getMapper().readValue(RestoreRecordCodec.decode(registryFiles(home).get(0)), Map.class);
        assertEquals(Collections.singletonList(dir.resolve("project").toRealPath().resolve("buildSrc").toString()), written.get("projectPaths"));
    }

    @Test
    void aTakenRegistryFileNameMovesOnToTheNextSuffix() throws IOException {
        Path home = dir.resolve("gradle-home");
        // A file with the name the writer would pick already exists, holding the single byte 1.
        Path registryDir = Files.createDirectories(home.resolve(".develocity/artifact-cache/project-registry"));
        Files.write(registryDir.resolve("registry-1-42-1000.bin"), new byte[]{1});
        ProjectRegistryWriter writer = new ProjectRegistryWriter(home.toFile(), "/work/app", feedback);

        // For the suffix "42-1000" the writer finds registry-1-42-1000.bin taken and writes
        // registry-1-42-1000-1.bin instead, leaving the first file's byte untouched.
        writer.writeRegistryFile("42-1000", new byte[]{2});

        assertEquals(Collections.singletonList(registryDir.resolve("registry-1-42-1000-1.bin")),
            registryFiles(home).stream().filter(p -> !p.getFileName().toString().equals("registry-1-42-1000.bin")).collect(Collectors.toList()));
        assertEquals(1, Files.readAllBytes(registryDir.resolve("registry-1-42-1000.bin"))[0]);
        assertEquals(2, Files.readAllBytes(registryDir.resolve("registry-1-42-1000-1.bin"))[0]);
    }

    private static void writeRestoreRecord(Path home, Path restored) {
        // Writes a restore record for the home that lists the one restored path under the
        // Frankfurt location and its edge URL.
        GradleBuildExample.restoreArtifacts(home.toFile(), "Frankfurt", "https://edge-fra.example.com", restored);
    }

    private static List<Path> registryFiles(Path home) throws IOException {
        try (Stream<Path> files = Files.list(home.resolve(".develocity/artifact-cache/project-registry"))) {
            // Sorting gives the tests a stable file order. Listing throws if the project-registry
            // directory does not exist.
            return files.sorted().collect(Collectors.toList());
        }
    }
}
