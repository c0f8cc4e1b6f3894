/*
 * Chooses which Edge node serves build cache requests and switches to another Edge when calls to
 * the current one fail. The current choice lives in a volatile future, first completed with the
 * check-in's preferred Edge or else its selected or fallback Edge, and resolveAddress waits on it
 * up to the selection timeout. tryFallback records the failed Edge's id, and the caller that wins
 * the in-progress flag replaces the future with either the unfailed preferred Edge or a
 * latency-probed Edge that passes the usability test. Subclasses supply the event timestamp and
 * the HTTP connection settings used for probing.
 */
package com.torronix.enterprise.agent.buildcache.address;

import com.torronix.enterprise.agent.cache.address.EdgeConfiguration;
import com.torronix.enterprise.agent.buildcache.model.CacheServerAddress;
import com.torronix.enterprise.agent.develocity.api.checkin.edge.CheckInResult;
import com.torronix.enterprise.agent.develocity.api.checkin.edge.EdgeNode;
import com.torronix.enterprise.java.BuildOperationIds;
import com.torronix.enterprise.java.concurrent.FutureUtils;
import com.torronix.scan.agent.transport.http.RequestAddress;
import com.torronix.scan.agent.transport.http.ServerAddress;
import com.torronix.scan.agent.transport.http.connection.ConnectionSpec;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.gradle.internal.operations.BuildOperationListener;
import org.gradle.internal.operations.CurrentBuildOperationRef;
import org.gradle.internal.operations.OperationIdentifier;
import org.gradle.internal.operations.OperationProgressEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.function.Function.identity;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;

@SuppressWarnings({"Java8MapApi", "UnstableApiUsage"})
public abstract class EdgeCacheAddressProvider implements CacheAddressProvider {

    private static final Logger logger = LoggerFactory.getLogger(EdgeCacheAddressProvider.class);

    private final CheckInResult checkInResult;
    // Keys are each Edge's cache URI as built by toCacheAddress, so tryFallback can find the Edge
    // behind a failed request URI only when that URI matches exactly; two Edges with the same
    // cache URI make toMap, and so the constructor, throw IllegalStateException.
    private final Map<URI, EdgeNode> edgesByUri;

    private final BuildOperationListener buildOperationListener;

    private final FeedbackReporter feedbackReporter;

    private final EdgeLatencyMeasurer latencyMeasurer;

    // Ids of Edges that have failed at least once during this provider's life; entries are only
    // ever added, so a failed Edge is left out of every later fallback. A concurrent set, so
    // concurrent tryFallback calls can add to it and read it.
    private final Set<String> failedEdgeIds = new ConcurrentSkipListSet<>();

    // Set by the tryFallback call that starts a new selection and cleared when that selection
    // completes, or at once when the preferred Edge is reused, so at most one selection runs at a
    // time.
    private final AtomicBoolean fallbackInProgress = new AtomicBoolean(false);

    private final EdgeConfiguration configuration;

    // The current Edge choice, replaced by tryFallback and read by awaitChosenEdge; volatile so
    // readers on other threads see the replacement.
    private volatile CompletableFuture<EdgeNode> chosenEdgeFuture;

    public EdgeCacheAddressProvider(
        CheckInResult checkInResult,
        BuildOperationListener buildOperationListener,
        FeedbackReporter feedbackReporter,
        EdgeConfiguration configuration
    ) {
        this.checkInResult = checkInResult;
        // If the check-in gave no preferred Edge and neither a selected nor a fallback Edge,
        // selectInitialEdge throws and construction fails.
        this.chosenEdgeFuture = CompletableFuture.completedFuture(
            checkInResult.getPreferredEdge() != null ? checkInResult.getPreferredEdge() : selectInitialEdge(checkInResult));
        this.edgesByUri = checkInResult.getEdges().stream().collect(toMap(edge -> toCacheAddress(edge).uri(), identity()));
        this.buildOperationListener = buildOperationListener;
        this.feedbackReporter = feedbackReporter;

        this.configuration = configuration;
        // The method reference means each ping asks the subclass for its ConnectionSpec at the
        // moment it runs.
        this.latencyMeasurer = new EdgeLatencyMeasurer(this::createConnectionSpec, configuration);
    }

    private static RequestAddress toCacheAddress(EdgeNode edge) {
        // Resolves "cache" against the Edge URL; the resulting URI is the key used in edgesByUri.
        return ServerAddress.of(edge.getUrl().toString()).resolve("cache");
    }

    private static EdgeNode selectInitialEdge(CheckInResult checkInResult) {
        // Selected Edge first, then fallback Edge; RuntimeException if the check-in returned
        // neither.
        return checkInResult.getSelectedEdge().orElseGet(() ->
            checkInResult.getFallbackEdge().orElseThrow(() ->
                new RuntimeException("No Develocity Edge was returned by Develocity server"))
        );
    }

    protected abstract long getEventTime();

    protected abstract ConnectionSpec createConnectionSpec();

    @Override
    public boolean tryFallback(URI failedCacheServerUri, Exception fallbackCauseException) {
        // Fallback is off when disabled or when the configuration asks to continue on error; the
        // caller then keeps the current Edge.
        if (!configuration.isFallbackEnabled() || configuration.isContinueOnError()) {
            return false;
        }
        logger.debug("Failed to use Edge with URI {}. Known Edges: {}", failedCacheServerUri, edgesByUri.values().stream().map(EdgeNode::getLocation).collect(toList()), fallbackCauseException);
        // The lookup relies on failedCacheServerUri being one of the URIs built by toCacheAddress.
        EdgeNode failedEdge = edgesByUri.get(failedCacheServerUri);
        feedbackReporter.report(String.format("Call to Edge located at \"%s\" failed with an error %s.", failedEdge.getLocation(), fallbackCauseException.toString()));
        // add returns false when this Edge has already failed, so repeat failures of the same Edge
        // join the existing choice instead of starting a new selection.
        boolean firstTimeFailure = failedEdgeIds.add(failedEdge.getId());
        // Only a first failure that also wins the compare-and-set starts a selection; every other
        // caller falls through and waits on whatever future is current. For example, two threads
        // reporting different Edges at once both record their ids, one starts probing and the
        // other just waits.
        if (firstTimeFailure && fallbackInProgress.compareAndSet(false, true)) {
            // Candidates are the check-in Edges whose ids have not failed yet, e.g. with Edges A,
            // B and C and only A failed, B and C are considered.
            List<EdgeNode> potentialEdges = checkInResult.getEdges().stream().filter(e -> !failedEdgeIds.contains(e.getId())).collect(toList());
            if (potentialEdges.isEmpty()) {
                feedbackReporter.report("No more Edges left to perform fallback to");
                return false;
            }
            feedbackReporter.report("Attempting to perform a fallback to one of the following Edges: " + potentialEdges.stream().map(e -> "\"" + e.getLocation() + "\"").collect(toList()));
            // The current build operation id is captured here, on the calling thread, because the
            // progress event is fired later from the completion callback; checkNotNull fails if
            // there is no current operation.
            chosenEdgeFuture = chooseFallbackEdge(potentialEdges, BuildOperationIds.checkNotNull(CurrentBuildOperationRef.instance().getId(), () -> "operationIdentifier is null"));
        }

        try {
            // A timeout gives empty and so false, leaving the future running; a failed or
            // interrupted selection ends in the catch below.
            Optional<EdgeNode> chosenEdge = awaitChosenEdge(configuration.getSelectionTimeoutMs());
            chosenEdge.ifPresent(e -> {
                // Only the call that first reported this Edge's failure announces the new Edge, so
                // concurrent failures do not repeat the message.
                if (firstTimeFailure) {
                    feedbackReporter.report("Connecting to the Develocity Edge at \"" + e.getLocation() + "\"");
                }
            });
            return chosenEdge.isPresent();
        } catch (EdgeSelectionException e) {
            logger.info("Choosing a new Edge to fallback to failed", e);
            return false;
        }
    }

    @Override
    public boolean isFallbackAvailable() {
        // Always true, even when the configuration disables fallback; tryFallback then returns
        // false instead.
        return true;
    }

    /**
     * Returns the address of the chosen Edge node.
     *
     * @throws EdgeSelectionException if no Edge node was chosen in time or choosing one failed.
     */
    public CacheServerAddress resolveAddress() {
        // Unlike tryFallback, a timeout here becomes an EdgeSelectionException rather than an
        // empty result.
        EdgeNode chosenEdge = awaitChosenEdge(configuration.getSelectionTimeoutMs())
            .orElseThrow(() -> new EdgeSelectionException("No suitable Edge is available"));
        return new CacheServerAddress(toCacheAddress(chosenEdge), chosenEdge.getAddress());
    }

    // Maps the three outcomes of a bounded wait to the Edge, empty on timeout, or
    // EdgeSelectionException on interruption or a failed future. A timed-out get does not cancel
    // the future, so a later call can still receive its result.
    private Optional<EdgeNode> awaitChosenEdge(int millisToWait) {
        try {
            return Optional.of(chosenEdgeFuture.get(millisToWait, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            throw new EdgeSelectionException("Interrupted while choosing the Edge with the lowest latency", e);
        } catch (ExecutionException e) {
            throw new EdgeSelectionException("Error choosing the Edge with the lowest latency", e);
        } catch (TimeoutException e) {
            logger.info("Timeout while choosing an Edge with the lowest latency", e);
            return Optional.empty();
        }
    }

    private CompletableFuture<EdgeNode> chooseFallbackEdge(List<EdgeNode> potentialEdges, OperationIdentifier operationIdentifier) {
        logger.info("Choosing a new Edge to fallback to from the following known Edges: {}", potentialEdges.stream().map(EdgeNode::getLocation).collect(toList()));

        EdgeNode preferredEdge = checkInResult.getPreferredEdge();
        // A preferred Edge that has not failed is reused without probing, and the in-progress flag
        // is cleared here because no completion callback will clear it.
        if (preferredEdge != null && !failedEdgeIds.contains(preferredEdge.getId())) {
            // In fallback scenario, start with the preferred edge if it was not marked as failed previously
            fallbackInProgress.set(false);
            return CompletableFuture.completedFuture(preferredEdge);
        }

        // The algorithm chooses Edge-node with the lowest latency, that's why all possible nodes
        // are probed concurrently, using three threads per Edge node.
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(potentialEdges.size() * 3);

        // Each candidate's measurement future goes to FutureUtils.firstMatching with the usability
        // test, a failure count below threshold and an average latency below threshold; the
        // matched stats are then reduced to their Edge.
        CompletableFuture<EdgeNode> choseEdgeFuture = FutureUtils
            .firstMatching(
                potentialEdges.stream()
                    .map(edge -> latencyMeasurer.measure(edge, executorService))
                    .collect(toList()),
                stats -> stats.isUsable(configuration)
            )
            .thenApply(stats -> {
                logger.info("Edge {} has the fastest average latency of {}ms", stats.edge.getAddress(), (int) stats.averageLatency().getAsDouble());
                return stats.edge;
            });

        // Runs on success and on failure: the pool is shut down, interrupting probes still
        // running, and only a success emits a progress event carrying the new Edge's address and
        // id, timestamped by getEventTime.
        choseEdgeFuture.whenComplete((edge, failure) -> {
            executorService.shutdownNow();
            if (failure != null) {
                logger.info("Edge fallback failed", failure);
            } else {
                String uri = edge.getAddress();
                logger.info("Falling back to Edge {}", uri);
                buildOperationListener.progress(operationIdentifier, new OperationProgressEvent(getEventTime(), new EdgeFallbackProgressDetails(uri, edge.getId())));
            }
            // Cleared last so a new selection can start only after this one has finished; a failed
            // future here makes later waits throw EdgeSelectionException.
            fallbackInProgress.set(false);
        });

        return choseEdgeFuture;
    }

    @Override
    public CacheServerAddress get() {
        // Each call waits on the current future, so it reflects the latest completed fallback.
        return resolveAddress();
    }

}
