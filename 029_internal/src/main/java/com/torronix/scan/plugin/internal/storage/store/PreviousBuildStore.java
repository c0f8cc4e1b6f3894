package com.torronix.scan.plugin.internal.storage.store;

import com.torronix.enterprise.version.buildagent.BuildToolVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Keeps the scan of a build that was not published (previous.scan) with the build's id and tool
 * version (build.properties), for a later build to publish.
 */
public final class PreviousBuildStore {

    private final File directory;

    public PreviousBuildStore(File directory) {
        this.directory = directory;
    }

    public File spoolFile() {
        return new File(directory, "previous.scan");
    }

    /**
     * Moves the spooled scan into the store, replacing what an earlier build kept.
     */
    public void save(File spooled, BuildToolVersion toolVersion, String buildId) throws IOException {
        directory.mkdirs();
        Files.move(spooled.toPath(), spoolFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        Properties build = new Properties();
        build.setProperty("buildId", buildId);
        build.setProperty("toolVersion", toolVersion.asString());
        try (OutputStream out = Files.newOutputStream(buildFile().toPath())) {
            build.store(out, null);
        }
    }

    /**
     * Null when no earlier build kept a scan.
     */
    public PersistentStoreDirectory load() throws IOException {
        if (!spoolFile().isFile() || !buildFile().isFile()) {
            return null;
        }
        Properties build = new Properties();
        try (InputStream in = Files.newInputStream(buildFile().toPath())) {
            build.load(in);
        }
        return new PersistentStoreDirectory(BuildToolVersion.parse(build.getProperty("toolVersion")), build.getProperty("buildId"), spoolFile(), buildFile());
    }

    private File buildFile() {
        return new File(directory, "build.properties");
    }
}
