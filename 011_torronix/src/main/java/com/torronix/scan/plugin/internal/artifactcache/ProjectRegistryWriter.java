/*
 * Collects root project directories through register, then write combines them with the workspace
 * root, encodes the registry and stores it as a new file in the registry directory under the
 * Gradle user home. The file name is built from the process id and the current time.
 * writeRegistryFile first writes a temporary file, then moves it into place, and on a name
 * conflict retries with numbered suffixes. Any failure in write is reported as a warning instead
 * of being thrown. Callers must not share an instance across threads, because the path set is a
 * plain HashSet.
 */
package com.torronix.scan.plugin.internal.artifactcache;

import com.torronix.develocity.artifactcache.gradle.projectregistry.ProjectRegistries;
import com.torronix.develocity.artifactcache.gradle.projectregistry.ProjectRegistryCodec;
import com.torronix.develocity.artifactcache.gradle.projectregistry.ProjectRegistryFiles;
import com.torronix.develocity.artifactcache.gradle.projectregistry.ProjectRegistry_1;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Collects the root project directories of included builds and writes them, together with the
 * workspace root, to a new file in the Artifact Cache project registry directory.
 */
@NotThreadSafe
final class ProjectRegistryWriter implements ArtifactCacheProjectRegistry {

    private static final ObjectMapper mapper = new ObjectMapper();
    private static final ProjectRegistryFiles fileNamer = ProjectRegistryFiles.getDefault();
    private final Path registryDir;
    private final String workspaceRoot;
    private final FeedbackReporter feedbackReporter;
    /**
     * Held as a set, so a directory registered several times is stored only once.
     */
    private final Set<String> projectPaths = new HashSet<>();

    ProjectRegistryWriter(File gradleUserHomeDir, String workspaceRoot, FeedbackReporter feedbackReporter) {
        this.registryDir = fileNamer.registryDir(gradleUserHomeDir.toPath());
        this.workspaceRoot = workspaceRoot;
        this.feedbackReporter = feedbackReporter;
    }

    @Override
    public void register(String buildPath, String rootProjectDir) {
        // The root build is not recorded, only included builds
        if (!":".equals(buildPath)) {
            projectPaths.add(rootProjectDir);
        }
    }

    @Override
    public void write() {
        // Without a workspace root, nothing is written and nothing is reported.
        if (workspaceRoot == null) {
            return;
        }

        try {
            ProjectRegistry_1 registry = ProjectRegistries.builder()
                .workspaceRoot(workspaceRoot)
                .projectPaths(projectPaths)
                .build();
            // The registry is serialized to JSON bytes with Jackson, then passed through the codec
            // before it is stored.
            byte[] registryBytes = ProjectRegistryCodec.encode(mapper.writeValueAsBytes(registry));
            Files.createDirectories(registryDir);

            // Example: process id 4242 and millis 1000 give the base name 4242-1000.
            String fileName = processId() + '-' + System.currentTimeMillis();
            writeRegistryFile(fileName, registryBytes);
        } catch (Exception e) {
            feedbackReporter.warn("Failed to write artifact cache project registry; Artifact Cache may not cache all desired content");
        }
    }

    void writeRegistryFile(String fileName, byte[] registryBytes) throws IOException {
        int tries = 0;
        while (tries < 20) {
            // The first try uses the base name and later tries append the count, e.g. 4242-1000-1,
            // up to 4242-1000-19 on the twentieth try.
            String testName = tries == 0 ? fileName : (fileName + '-' + tries);
            String encodedName = fileNamer.fileName(testName);
            Path file = registryDir.resolve(encodedName + ".tmp");
            Path target = registryDir.resolve(encodedName);
            boolean written = false;
            try {
                // CREATE_NEW makes the write throw FileAlreadyExistsException if the temp name
                // already exists, which triggers a retry. The written flag marks that a temp file
                // now exists and must be deleted on failure.
                Files.write(file, registryBytes, StandardOpenOption.CREATE_NEW);
                written = true;
                // Without REPLACE_EXISTING the move also throws FileAlreadyExistsException when
                // the target exists. The temp file is then deleted and the next name is tried.
                Files.move(file, target);
                return;
            } catch (FileAlreadyExistsException e) {
                // Try another name
                if (written) {
                    Files.deleteIfExists(file);
                }
                tries += 1;
            } catch (Exception e) {
                if (written) {
                    Files.deleteIfExists(file);
                }
                // Other failures are rethrown after the temp file is removed, and write turns them
                // into a warning.
                throw e;
            }
        }

        throw new IOException("Failed to write registry file after 20 attempts due to filename conflicts");
    }

    private static String processId() {
        String processMXName = ManagementFactory.getRuntimeMXBean().getName();
        // The runtime bean name usually has the form pid@host. The text before '@' is used, or the
        // whole name when there is no '@' or it is the first character.
        int idx = processMXName.indexOf('@');
        return idx > 0 ? processMXName.substring(0, idx) : processMXName;
    }

}
