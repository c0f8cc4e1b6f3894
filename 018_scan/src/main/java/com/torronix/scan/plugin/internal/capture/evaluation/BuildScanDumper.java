/*
 * Writes a captured event stream to a uniquely named file in a dump directory, and reports the
 * outcome through the log output. It also decides, by Gradle version, how project evaluation is
 * observed. For 4.0 and later, register subscribes to configure-project build operations; for
 * older versions it attaches a project evaluation listener. In dump, write errors are caught and
 * turned into a failure message instead of being rethrown.
 */
package com.torronix.scan.plugin.internal.capture.evaluation;

import com.torronix.scan.plugin.internal.BuildScanUtils;
import com.torronix.scan.plugin.internal.event.EventStream;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.logging.LogOutput;
import com.torronix.scan.plugin.internal.logging.MessageType;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;
import com.torronix.scan.plugin.internal.version.PluginVersion2;

import java.io.File;
import java.util.UUID;

import org.gradle.api.invocation.Gradle;

public final class BuildScanDumper {

    private final File dumpDirectory;
    private final LogOutput log;
    private final GradleVersion2 buildDescriptor;
    private final PluginVersion2 buildMetadata;

    public BuildScanDumper(File dumpDirectory, LogOutput log, GradleVersion2 buildDescriptor,
        PluginVersion2 buildMetadata) {
        this.dumpDirectory = dumpDirectory;
        this.log = log;
        this.buildDescriptor = buildDescriptor;
        this.buildMetadata = buildMetadata;
    }

    public static void register(EventWriter sink, Gradle gradle, GradleVersion2 buildDescriptor, ListenerRegistry operationListenerRegistry) {
        // The version gate selects exactly one capture path, so each evaluation is reported once
        // rather than by both mechanisms.
        if (buildDescriptor.isAtLeast(GradleVersions.GRADLE_4_0)) {
            ConfigureProjectRegistrar.register(sink, operationListenerRegistry);
        } else {
            EvaluationListeners.register(sink, gradle);
        }
    }

    public void dump(long elapsedTimeMillis, EventStream stream) {
        if (stream != null) {
            String uuid = UUID.randomUUID().toString();
            // For a descriptor number 4.2, plugin number 1.9 and 1234 ms elapsed, the name is
            // build-scan-4.2-1.9-1234-<uuid>.scan. The random UUID keeps repeated dumps apart.
            String dumpFileName = String.format("build-scan-%s-%s-%d-%s.scan", buildDescriptor.getNumber(), buildMetadata.getNumber(), elapsedTimeMillis, uuid);
            File dumpFile = new File(dumpDirectory, dumpFileName);
            // An existing file is never overwritten; the dump is abandoned with a failure message.
            if (dumpFile.exists()) {
                log.log("");
                log.logStyled(MessageType.Failure, "Build scan dump file already exists: " + dumpFile.getAbsolutePath());
                return;
            }
            try {
                BuildScanUtils.writeToFile(stream, dumpFile);
            } catch (Exception e) {
                log.log("");
                log.logStyled(MessageType.Failure, "Dump of build scan failed due to internal error.");
                return;
            }

            log.log("");
            log.log("Build scan written to:");
            log.log(dumpFile.getAbsolutePath());

        } else {
            log.log("");
            log.logStyled(MessageType.Failure, "Dump of build scan cannot be created as an error occurred gathering build data.");
        }
    }
}
