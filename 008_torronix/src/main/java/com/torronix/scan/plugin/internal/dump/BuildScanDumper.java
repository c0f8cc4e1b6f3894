/*
 * Writes a captured event stream to a new file in the dump directory and reports the outcome
 * through the build logger. Each call builds a unique file name from the tool and agent versions,
 * the caller's timestamp and a random UUID, refuses to overwrite an existing file, and then copies
 * the stream's bytes. Every failure path logs a failure message and returns without throwing.
 */
package com.torronix.scan.plugin.internal.dump;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.plugin.internal.PluginUtils;
import com.torronix.scan.plugin.internal.events.EventStream;
import com.torronix.scan.plugin.internal.logging.BuildLogger;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.UUID;

import org.gradle.internal.classpath.declarations.FileInterceptorsDeclaration;

public final class BuildScanDumper implements BuildScanWriter {

    private final File dumpDir;
    private final BuildLogger logger;
    private final BuildAgentToolVersion toolVersion;

    public BuildScanDumper(File dir, BuildLogger logger, BuildAgentToolVersion buildAgentToolVersion) {
        this.dumpDir = dir;
        this.logger = logger;
        this.toolVersion = buildAgentToolVersion;
    }

    @Override
    @SuppressFBWarnings
    public void write(long timestamp, EventStream stream) {
        // A null stream stands for failed data gathering, so only a failure message is logged and
        // no file is created.
        if (stream == null) {
            logger.lifecycle("");
            logger.lifecycle(BuildLogger.LogCategory.Failure, "Dump of build scan cannot be created as an error occurred gathering build data.");
            return;
        }

        String uuid = UUID.randomUUID().toString();
        // With timestamp 42 the name reads build-scan-<tool>-<agent>-42-<uuid>.scan, so two dumps
        // only collide if both the timestamp and the random UUID match.
        String fileName = String.format("build-scan-%s-%s-%d-%s.scan", toolVersion.toolVersion.asString(), toolVersion.agentVersion.asString(), timestamp, uuid);
        File file = new File(dumpDir, fileName);
        if (FileInterceptorsDeclaration.intercept_exists(file, "com.torronix.scan.plugin.internal.g.a")) {
            logger.lifecycle("");
            logger.lifecycle(BuildLogger.LogCategory.Failure, "Build scan dump file already exists: " + file.getAbsolutePath());
            return;
        }

        // Any exception from opening or copying is caught and logged, so a failed dump never
        // propagates to the caller.
        try {
            PluginUtils.copyToFile(stream.openStream(), file);
        } catch (Exception e) {
            logger.lifecycle("");
            logger.lifecycle(BuildLogger.LogCategory.Failure, "Dump of build scan failed due to internal error.");
            return;
        }

        logger.lifecycle("");
        logger.lifecycle("Build scan written to:");
        logger.lifecycle(file.getAbsolutePath());
    }

}
