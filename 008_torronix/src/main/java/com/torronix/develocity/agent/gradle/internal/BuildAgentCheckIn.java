/*
 * Posts an empty JSON object to the server's check-in path over a connection holding the access
 * key, then reads the answer's preferred Edge and Edge list. It wraps them in a CheckInResult
 * whose cache address provider builds an Edge provider that pings with the ping timeout and takes
 * event times from the supplied clock. The check-in request itself is bounded by the selection
 * timeout. A failed request or an unreadable answer ends the check-in with an unchecked exception
 * instead of a result.
 */
package com.torronix.develocity.agent.gradle.internal;

import com.torronix.enterprise.agent.buildcache.address.EdgeCacheAddressProvider;
import com.torronix.enterprise.agent.buildcache.address.LazyCacheAddressProvider;
import com.torronix.enterprise.agent.cache.address.EdgeConfiguration;
import com.torronix.enterprise.agent.checkin.CheckInResult;
import com.torronix.enterprise.agent.checkin.edge.Edge;
import com.torronix.enterprise.agent.checkin.result.CheckInResponse;
import com.torronix.enterprise.agent.checkin.result.ImmutableCheckInResponse;
import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.databind.JsonNode;
import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.scan.agent.common.connection.ServerAddress;
import com.torronix.scan.agent.transport.http.HttpClient;
import com.torronix.scan.agent.transport.http.RequestAddress;
import com.torronix.scan.agent.transport.http.connection.ConnectionSpec;
import com.torronix.scan.agent.transport.http.request.HttpRequest;
import com.torronix.scan.agent.transport.http.request.RequestSettings;
import com.torronix.scan.agent.transport.http.response.HttpResult;
import com.torronix.scan.agent.transport.http.response.ResponseHandlers;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;
import java.util.function.LongSupplier;

import org.gradle.internal.operations.BuildOperationListener;

/**
 * The check-in with the Develocity server ({@code POST <server>/check-in}): its answer names the
 * Edges, and the cache is served by the Edge the address providers choose (the preferred one, else
 * the Develocity Edge, else the first listed; after a failure the fastest usable of the others).
 */
final class BuildAgentCheckIn {

    /**
     * One mapper serves every parse; a Jackson ObjectMapper can be shared across calls once it is
     * configured.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private BuildAgentCheckIn() {
    }

    static CheckInResult checkIn(
        ServerAddress server,
        String accessKey,
        EdgeConfiguration configuration,
        FeedbackReporter feedbackReporter,
        BuildOperationListener operationListener,
        LongSupplier clock
    ) {
        // The common ServerAddress is rebuilt as the transport's own type from its base URI
        // string, so both check-in and cache paths resolve against the same base.
        com.torronix.scan.agent.transport.http.ServerAddress serverAddress =
            com.torronix.scan.agent.transport.http.ServerAddress.of(server.getBaseUri().toString());
        // The body is the literal {} and successBody keeps the answer text; the selection timeout,
        // not the ping timeout, bounds this request.
        HttpResult<String> answer = new HttpClient().execute(new HttpRequest<>(
            RequestSettings.from(new ConnectionSpec(accessKey, configuration.getSelectionTimeoutMs())),
            serverAddress.resolve("check-in"),
            HttpRequest.Method.POST,
            Optional.of("{}"),
            ResponseHandlers::successBody
        ));
        if (answer.isFailure()) {
            // The error is quoted in the message and also kept as the cause.
            throw new IllegalStateException("Check-in with the Develocity server failed: " + answer.getError(), answer.getError());
        }
        // Fully qualified because the imported CheckInResult is a different type; this one holds
        // the parsed Edges, and the imported one is what is returned.
        com.torronix.enterprise.agent.develocity.api.checkin.edge.CheckInResult edges =
            com.torronix.enterprise.agent.develocity.api.checkin.edge.CheckInResult.from(parse(answer.getValue()));
        return new CheckInResult(server, new LazyCacheAddressProvider() {
            @Override
            protected boolean isEdgeEnabled() {
                // Enabled when the answer named a preferred Edge or listed at least one, e.g.
                // {"edges":[]} with no edge field gives false.
                return edges.getPreferredEdge() != null || !edges.getEdges().isEmpty();
            }

            @Override
            protected EdgeCacheAddressProvider createEdgeProvider() {
                // Each provider made here shares the parsed edges and the configuration; only its
                // clock and its ping connection are set here.
                return new EdgeCacheAddressProvider(edges, operationListener, feedbackReporter, configuration) {
                    @Override
                    protected long getEventTime() {
                        return clock.getAsLong();
                    }

                    @Override
                    protected ConnectionSpec createConnectionSpec() {
                        // Pings carry no access key and use the ping timeout, unlike the check-in
                        // request.
                        return new ConnectionSpec(null, configuration.getPingTimeoutMs());
                    }
                };
            }

            @Override
            protected RequestAddress createRequestAddress() {
                // The address at the server itself is <server>/cache, resolved from the same base
                // as check-in.
                return serverAddress.resolve("cache");
            }
        });
    }

    /**
     * Builds the response from two optional parts, e.g. {"edges":[{...}]} gives no preferred Edge
     * and one listed Edge. A missing edges field iterates as empty, because path returns a missing
     * node, which has no elements.
     */
    private static CheckInResponse parse(String json) {
        try {
            JsonNode root = JSON.readTree(json);
            ImmutableCheckInResponse.Builder response = ImmutableCheckInResponse.builder();
            JsonNode preferred = root.path("edge");
            // Both an absent field and an explicit null leave the preferred Edge unset, instead of
            // failing the conversion.
            if (!preferred.isMissingNode() && !preferred.isNull()) {
                response.edge(JSON.treeToValue(preferred, Edge.class));
            }
            for (JsonNode edge : root.path("edges")) {
                response.addEdges(JSON.treeToValue(edge, Edge.class));
            }
            return response.build();
        } catch (IOException e) {
            // Jackson reports malformed input as an IOException; it is rethrown unchecked together
            // with the raw answer text.
            throw new UncheckedIOException("Invalid check-in answer: " + json, e);
        }
    }
}
