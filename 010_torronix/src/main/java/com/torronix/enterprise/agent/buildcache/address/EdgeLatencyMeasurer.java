/*
 * Measures how quickly an Edge node answers HTTP GET requests to its ping path and gathers the
 * results into per-Edge statistics. measure has FutureUtils.accumulate run the configured number
 * of ping samples, each a timed request on the caller's executor bounded by the ping timeout, and
 * folds every success or failure into one LatencyStats. The result is an EdgeLatencyStats whose
 * average latency and failure count decide, through isUsable, whether the Edge may be chosen. Each
 * finished measurement logs either a summary or a warning.
 */
package com.torronix.enterprise.agent.buildcache.address;

import com.torronix.enterprise.agent.cache.address.EdgeConfiguration;
import com.torronix.enterprise.agent.develocity.api.checkin.edge.EdgeNode;
import com.torronix.enterprise.java.concurrent.FutureUtils;
import com.torronix.enterprise.java.result.Outcome;
import com.torronix.scan.agent.transport.http.HttpClient;
import com.torronix.scan.agent.transport.http.RequestAddress;
import com.torronix.scan.agent.transport.http.ServerAddress;
import com.torronix.scan.agent.transport.http.connection.ConnectionSpec;
import com.torronix.scan.agent.transport.http.request.HttpRequest;
import com.torronix.scan.agent.transport.http.request.RequestSettings;
import com.torronix.scan.agent.transport.http.response.HttpResult;
import com.torronix.scan.agent.transport.http.response.ResponseHandlers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdgeLatencyMeasurer {

    private static final Logger logger = LoggerFactory.getLogger(EdgeLatencyMeasurer.class);

    /**
     * Called once per ping, so each request takes its connection settings from the supplier at
     * that moment.
     */
    private final Supplier<ConnectionSpec> httpConnectionSpecSupplier;
    private final EdgeConfiguration configuration;

    /**
     * One client instance serves every ping of this measurer, across the executor's threads.
     */
    private final HttpClient httpClient = new HttpClient();

    public EdgeLatencyMeasurer(Supplier<ConnectionSpec> httpConnectionSpecSupplier, EdgeConfiguration configuration) {
        this.httpConnectionSpecSupplier = httpConnectionSpecSupplier;
        this.configuration = configuration;
    }

    public CompletableFuture<EdgeLatencyStats> measure(
        EdgeNode edge,
        ScheduledExecutorService executorService
    ) {
        // Each sample is a fresh ping future from the supplier, bounded by the ping timeout; the
        // whenComplete logging leaves the result unchanged, so a failure still reaches the caller.
        return measureLatency(edge,
            () -> FutureUtils.withTimeout(
                CompletableFuture.supplyAsync(() -> pingEdge(edge), executorService),
                Duration.ofMillis(configuration.getPingTimeoutMs()),
                executorService
            ),
            executorService
        ).whenComplete((stats, failure) -> {
            if (failure != null) {
                logger.warn("Failed to measure latency of Edge \"{}\": {}", edge.getAddress(), failure.getMessage());
            } else {
                stats.logSummary();
            }
        });
    }

    @SuppressWarnings("SameParameterValue")
    private static LatencyStats recordLatency(
        Outcome<Integer, Throwable> latencyOrFailure,
        LatencyStats latencyStats,
        EdgeNode edge
    ) {
        // A failed sample only raises the failure count, while a success adds its milliseconds to
        // the list; the same stats object is returned so accumulate keeps folding into it.
        if (latencyOrFailure.isFailure()) {
            latencyStats.recordFailure();
            logger.info("Failed to ping Edge {}", edge.getAddress(), latencyOrFailure.getFailure());
        } else {
            latencyStats.addLatency(latencyOrFailure.getValue());
        }
        return latencyStats;
    }

    /**
     * @return latency in milliseconds
     */
    private int pingEdge(EdgeNode edge) {
        // Wall-clock time around the blocking request, connecting included, e.g. a start of 1000
        // and an end of 1042 give a latency of 42.
        long startTime = System.currentTimeMillis();
        HttpResult response = httpClient.execute(
            new HttpRequest<>(
                RequestSettings.from(httpConnectionSpecSupplier.get()),
                createPingAddress(edge),
                HttpRequest.Method.GET,
                Optional.empty(),
                ResponseHandlers::statusCode
            )
        );
        long latency = System.currentTimeMillis() - startTime;
        logger.debug("Pinging Edge {}, got response {} in {}ms", edge.getAddress(), response, latency);

        // A transport error and a non-200 status both throw, so the sample counts as a failure
        // rather than as a latency.
        if (response.isFailure()) {
            throw new RuntimeException("Edge ping failed, error: " + response.getError());
        }

        Integer statusCode = (Integer) response.getValue();
        if (statusCode != 200) {
            throw new RuntimeException("Edge ping failed, status code: " + statusCode);
        }
        return (int) latency;
    }

    private static RequestAddress createPingAddress(EdgeNode edge) {
        // Resolves "ping" against the Edge URL, alongside the "cache" address the provider uses
        // for real requests.
        return ServerAddress.of(edge.getUrl().toString()).resolve("ping");
    }

    private CompletableFuture<EdgeLatencyStats> measureLatency(
        EdgeNode edge,
        Supplier<CompletableFuture<Integer>> singleLatencyFutureProvider,
        ScheduledExecutorService executorService
    ) {
        // Hands accumulate the sample supplier, the configured sample count and a single empty
        // LatencyStats that recordLatency folds each outcome into; the final stats are paired with
        // the Edge.
        return FutureUtils.accumulate(
            singleLatencyFutureProvider,
            configuration.getPingSampleCount(),
            new LatencyStats(),
            (latencyOrFailure, latencyStats) -> recordLatency(latencyOrFailure, latencyStats, edge),
            executorService
        ).thenApply(latencyStats -> new EdgeLatencyStats(edge, latencyStats));
    }

    /**
     * Mutable tally of successful latencies and failed attempts for one measurement; it has no
     * locking of its own.
     */
    public static class LatencyStats {
        private final List<Integer> latenciesMs = new ArrayList<>();
        private int failureCounter = 0;

        void addLatency(int latencyMs) {
            latenciesMs.add(latencyMs);
        }

        void recordFailure() {
            this.failureCounter += 1;
        }

        @Override
        public String toString() {
            return "LatencyStats{" +
                "latenciesMs=" + latenciesMs +
                ", failureCounter=" + failureCounter +
                '}';
        }
    }

    /**
     * Pairs an Edge with its finished tally; the fields are package-visible so the provider can
     * read the Edge after selection.
     */
    public static class EdgeLatencyStats {

        final EdgeNode edge;
        final LatencyStats latencyStats;

        private EdgeLatencyStats(EdgeNode edge, LatencyStats latencyStats) {
            this.edge = edge;
            this.latencyStats = latencyStats;
        }

        @Override
        public String toString() {
            return "EdgeLatencyStats{" +
                "edge=" + edge +
                ", latencyStats=" + latencyStats +
                '}';
        }

        /**
         * An Edge with no successful sample has no average and is never below the threshold. The
         * average is truncated before comparing, e.g. 99.6 with a threshold of 100 counts as 99
         * and passes.
         */
        private boolean isLatencyBelow(int thresholdMs) {
            OptionalDouble od = averageLatency();
            if (!od.isPresent()) {
                return false;
            }
            return (int) od.getAsDouble() < thresholdMs;
        }

        /**
         * Checks if an Edge node is usable, meaning that it has not passed the failure threshold and is below latency threshold.
         *
         * @param configuration the configuration of the Edge latency measurer.
         * @return true is the Edge is usable, false otherwise.
         */
        boolean isUsable(EdgeConfiguration configuration) {
            // Both conditions must hold: with a failure threshold of 2 and a latency threshold of
            // 100, one failure plus samples 40 and 60 (average 50) pass, while two failures fail
            // whatever the latency.
            return isFailureCountBelow(configuration.getPingFailureThreshold()) && isLatencyBelow(configuration.getAverageLatencyThresholdMs());
        }

        boolean isFailureCountBelow(int failureCounterThreshold) {
            return latencyStats.failureCounter < failureCounterThreshold;
        }

        /**
         * Mean of successful samples only; empty when no sample succeeded.
         */
        public OptionalDouble averageLatency() {
            return latencyStats.latenciesMs.stream().mapToInt(Integer::intValue).average();
        }

        /**
         * Truncates toward zero, e.g. 41.9 becomes 41.
         */
        public Optional<Integer> averageLatencyMillis() {
            OptionalDouble od = averageLatency();
            if (od.isPresent()) {
                return Optional.of((int) od.getAsDouble());
            } else {
                return Optional.empty();
            }
        }

        public String formatLatency() {
            // Shows UNKNOWN when no sample succeeded.
            return averageLatencyMillis()
                .map(l -> l + " ms")
                .orElse("UNKNOWN");
        }

        public void logSummary() {
            // An empty list means no attempt succeeded, so only the failure count is logged.
            if (latencyStats.latenciesMs.isEmpty()) {
                logger.info("All {} attempts to measure latency of Edge {} failed", latencyStats.failureCounter, edge.getAddress());
            } else {
                logger.info("Edge {} has an average latency of {} with {} failed attempts",
                    edge.getAddress(), formatLatency(), latencyStats.failureCounter);
            }
        }
    }
}
