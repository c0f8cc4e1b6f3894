/*
 * Sends the generation options as a JSON POST to the operator's /support-bundle endpoint and
 * streams the answer straight into the destination file. A reply other than 200 removes that file
 * and fails. On the console the whole request appears as a single progress step.
 */
package com.torronix.enterprise.admincli.supportbundle;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torronix.enterprise.cli.BaseEnterpriseCliCommand.Console;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

/**
 * Asks the operator service to build a support bundle and saves the zip it answers with.
 */
final class OperatorSupportBundleClient {
    static final String PATH = "/support-bundle";

    private final ConsoleProgressSink progressSink;
    private final Console console;
    private final Clock clock;

    OperatorSupportBundleClient(ConsoleProgressSink progressSink, Console console, Clock clock) {
        this.progressSink = progressSink;
        this.console = console;
        this.clock = clock;
    }

    record Request(
        URI operatorAddress,
        Path destination,
        String requestId,
        Optional<Instant> sinceTime,
        Optional<Instant> untilTime,
        Duration fetchLogsMaxTime,
        Duration fetchMetricsMaxTime,
        boolean includeProxyAccessLog,
        boolean includeBuildInsightMetrics
    ) {
    }

    void generate(Request request) throws IOException {
        // Durations go out as ISO-8601 text, for example 30 seconds as "PT30S". requestedAt comes
        // from the injected clock rather than the system time.
        ObjectNode body = new ObjectMapper().createObjectNode()
            .put("requestId", request.requestId())
            .put("requestedAt", clock.instant().toString())
            .put("fetchLogsMaxTime", request.fetchLogsMaxTime().toString())
            .put("fetchMetricsMaxTime", request.fetchMetricsMaxTime().toString())
            .put("includeProxyAccessLog", request.includeProxyAccessLog())
            .put("includeBuildInsightMetrics", request.includeBuildInsightMetrics());
        // The time bounds are added only when present; when absent, their keys are left out of the
        // body.
        request.sinceTime().ifPresent(t -> body.put("sinceTime", t.toString()));
        request.untilTime().ifPresent(t -> body.put("untilTime", t.toString()));

        // The request counts as one step, so the console shows "[1/1] Generating support bundle
        // through the Operator".
        progressSink.actionsPlanned(1);
        progressSink.actionStarted();
        progressSink.actionDescription("Generating support bundle through the Operator");
        HttpResponse<Path> response;
        try {
            // Resolving the absolute PATH keeps the scheme, host and port of the operator address
            // but replaces any path it has. The body handler writes the response to the
            // destination whatever the status.
            response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(request.operatorAddress().resolve(PATH))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build(),
                HttpResponse.BodyHandlers.ofFile(request.destination()));
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers further up still see the interruption
            // after it is wrapped into an IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for the Operator", e);
        }
        // Only 200 counts as success. Any other status, including other 2xx codes, deletes the
        // body already written to disk and throws with the code.
        if (response.statusCode() != 200) {
            java.nio.file.Files.deleteIfExists(request.destination());
            throw new IOException("The Operator answered with HTTP status " + response.statusCode());
        }
    }
}
