/*
 * Gathers what one generation needs into a single record. Because closing the record closes the
 * client, a try-with-resources over the context also covers the client.
 */
package com.torronix.develocity.kubernetes.client.supportbundle;

import io.fabric8.kubernetes.client.KubernetesClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

/**
 * What one support bundle generation works with: the cluster client, the settings and the log.
 * Closing it closes the cluster client.
 */
public record SupportBundleGenerationContext(
    ExecutionEnvironment executionEnvironment,
    KubernetesClient client,
    boolean installationHostTestFileExists,
    SupportActionExecutionContext executionContext,
    GenerationSettings settings,
    Duration fetchLogsMaxTime,
    Duration fetchMetricsMaxTime,
    Optional<Path> debugFilesDirectory,
    Optional<Instant> sinceTime,
    Optional<Instant> untilTime,
    boolean includeProxyAccessLog,
    boolean includeBuildInsightMetrics
) implements AutoCloseable {

    public static boolean isRunningInContainer() {
        // Returns true when /.dockerenv exists, the marker file Docker places at a container's
        // root.
        return Files.exists(Path.of("/.dockerenv"));
    }

    public String namespace() {
        // Read from the client's configuration on each call, so it is the namespace the client was
        // built with, for example one set by --kube-ns.
        return client.getNamespace();
    }

    @Override
    public void close() {
        client.close();
    }
}
