/*
 * Resolves the build cache address from the edges a check-in returned, and on a cache failure
 * switches to another edge chosen by measured latency. The current choice lives in edgeFuture,
 * which starts as an already completed future and is replaced when onFailure starts a fallback.
 * Both resolveAddress and onFailure wait on it for up to the configured selection timeout.
 * failedIdentifiers and fallbackInProgress are shared across calling threads, so each edge
 * triggers at most one fallback and only one selection is started at a time. Subclasses supply the
 * feedback source for measurements and the value put on progress events.
 */
package com.torronix.enterprise.agent.cache.address;

import com.torronix.enterprise.agent.cache.model.ResolvedCacheAddress;
import com.torronix.enterprise.agent.checkin.edge.CheckInResult;
import com.torronix.enterprise.agent.checkin.edge.Edge;
import com.torronix.enterprise.java.Preconditions;
import com.torronix.scan.agent.common.server.EndpointAddress;
import com.torronix.scan.agent.common.server.ServerAddress;

import java.net.URI;
import java.time.Duration;
import java.util.Comparator;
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
import java.util.function.Function;
import java.util.stream.Collectors;

import org.gradle.internal.operations.BuildOperationListener;
import org.gradle.internal.operations.CurrentBuildOperationRef;
import org.gradle.internal.operations.OperationIdentifier;
import org.gradle.internal.operations.OperationProgressEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EdgeCacheAddressProvider implements CacheAddressProvider {
    private static final Logger logger = LoggerFactory.getLogger(EdgeCacheAddressProvider.class);

    private final CheckInResult checkInResult;
    private final Map<URI, Edge> edgesByUri;
    private final BuildOperationListener buildOperationListener;
    private final com.torronix.scan.plugin.internal.feedback.FeedbackReporter feedbackReporter;
    private final EdgeSelector edgeSelector;

    /**
     * Identifiers of edges that have failed; an add that returns true marks the first failure of
     * that edge. The skip-list set allows concurrent adds and reads without locking.
     */
    private final Set<String> failedIdentifiers = new ConcurrentSkipListSet<>();
    /**
     * True while a fallback selection is running, so concurrent failures wait on that selection
     * rather than starting another.
     */
    private final AtomicBoolean fallbackInProgress = new AtomicBoolean(false);

    private final EdgeConfiguration configuration;

    /**
     * Volatile, so a future swapped in by one thread is seen by threads waiting in awaitEdge or
     * resolveAddress.
     */
    private volatile CompletableFuture<Optional<Edge>> edgeFuture;

    public EdgeCacheAddressProvider(
            CheckInResult checkInResult,
            BuildOperationListener buildOperationListener,
            com.torronix.scan.plugin.internal.feedback.FeedbackReporter feedbackReporter,
            EdgeConfiguration configuration
    ) {
        this.checkInResult = checkInResult;
        // Starts with the server's preferred edge, else the edge whose identifier is develocity,
        // else any edge; with no edges at all the constructor throws.
        this.edgeFuture = CompletableFuture.completedFuture(Optional.of(checkInResult.getPreferredEdge() != null
                ? checkInResult.getPreferredEdge()
                : resolveInitialEdge(checkInResult)));
        // Keyed by the cache URI built by toAddress, because onFailure looks the failed URI up
        // here; Collectors.toMap throws IllegalStateException if two edges map to the same URI.
        this.edgesByUri = checkInResult.getAvailableEdges().stream().collect(
                Collectors.toMap(edge -> toAddress(edge).getUri(), Function.identity())
        );
        this.buildOperationListener = buildOperationListener;
        this.feedbackReporter = feedbackReporter;
        this.configuration = configuration;
        // createFreedbackSource is passed as a method reference, so the subclass method runs only
        // when the selector invokes it.
        this.edgeSelector = new EdgeSelector(this::createFeedbackSource, configuration);
    }

    /**
     * Its value is used only as the first argument of the progress event sent when a fallback edge
     * is chosen.
     */
    protected abstract long selectionTimeoutMillis();

    protected abstract com.torronix.scan.agent.common.server.feedback.FeedbackSource createFeedbackSource();

    /**
     * Appends the cache path to the edge's public address; map keys and resolved addresses both
     * use this form, so they must stay in step.
     */
    private static EndpointAddress toAddress(Edge edge) {
        return ServerAddress.of(edge.getPublicAddress().toString())
                .resolve("cache");
    }

    private static Edge resolveInitialEdge(CheckInResult checkInResult) {
        return checkInResult.findDevelocityEdge().orElseGet(() -> checkInResult
                .findAnyEdge()
                .orElseThrow(() -> new RuntimeException("No Develocity Edge was returned by Develocity server")));
    }

    @Override
    public boolean onFailure(URI cacheTarget, Exception cause) {
        // Returns false without recording anything when fallback is disabled or continueOnError is
        // set, so no edge is marked failed in those modes.
        if (!configuration.isFallbackEnabled() || configuration.isContinueOnError()) {
            return false;
        }

        logger.debug("Failed to use Edge with URI {}. Known Edges: {}", cacheTarget, edgesByUri
                .values().stream()
                .map(Edge::describe)
                .collect(Collectors.toList()), cause);
        boolean fallbackTriggered = false;
        Edge failedEdge = edgesByUri.get(cacheTarget);
        feedbackReporter.report(String.format("Call to Edge located at \"%s\" failed with an error %s.", failedEdge.describe(), cause.toString()));
        // Only the first failure of a given identifier enters this block; later failures of the
        // same edge go straight to waiting on whatever edgeFuture holds.
        if (failedIdentifiers.add(failedEdge.getIdentifier())) {
            fallbackTriggered = true;
            // compareAndSet lets a single thread start the selection; another thread failing a
            // different edge meanwhile records it but waits on the running selection.
            if (fallbackInProgress.compareAndSet(false, true)) {
                // With available edges A, B and C and A failing first, failedIdentifiers becomes
                // {A} and unusedEdges is [B, C].
                List<Edge> unusedEdges = checkInResult.getAvailableEdges().stream()
                        .filter(it -> !failedIdentifiers.contains(it.getIdentifier()))
                        .collect(Collectors.toList());

                // With nothing left to try, this answers false at once without waiting on
                // edgeFuture.
                if (unusedEdges.isEmpty()) {
                    feedbackReporter.report("No more Edges left to perform fallback to");
                    return false;
                }
                feedbackReporter.report(
                        "Attempting to perform a fallback to one of the following Edges: " +
                                unusedEdges.stream()
                                        .map(it -> "\"" + it.describe() + "\"")
                                        .collect(Collectors.toList())
                );
                // The build operation id is captured here on the calling thread for the later
                // progress event; a null id throws out of onFailure, since this call is outside
                // the try.
                edgeFuture = selectFallbackEdge(
                        unusedEdges,
                        Preconditions.checkNotNull(
                                CurrentBuildOperationRef.instance().getId(),
                                () -> "operationIdentifier is null"
                        )
                );
            }
        }

        // Every caller, including those that did not trigger the fallback, blocks here for up to
        // the selection timeout; a timeout yields empty and so false.
        try {
            Optional<Edge> selectedEdge = awaitEdge(configuration.getSelectionTimeoutMs());
            if (fallbackTriggered) {
                if (selectedEdge.isPresent()) {
                    Edge edge = selectedEdge.get();
                    feedbackReporter.report("Connecting to the Develocity Edge at \"" + edge.describe() + "\"");
                } else {
                    feedbackReporter.report("No Edge satisfied the criteria to perform a fallback to.");
                }
                fallbackInProgress.set(false);
            }
            return selectedEdge.isPresent();
        } catch (EdgeSelectionException selectionException) {
            // Interruption or a failed selection future lands here, and onFailure then answers
            // false.
            logger.info("Choosing a new Edge to fallback to failed", selectionException);
        }

        return false;
    }

    /**
     * Waits up to the selection timeout; an empty result, including one from a timeout, becomes
     * EdgeSelectionException rather than a null address.
     */
    public ResolvedCacheAddress resolveAddress() {
        Edge edge = awaitEdge(configuration.getSelectionTimeoutMs())
                .orElseThrow(() -> new EdgeSelectionException("No suitable Edge is available"));
        return new ResolvedCacheAddress(toAddress(edge), edge.getLocationName());
    }

    /**
     * Interruption and failure become EdgeSelectionException, but a timeout becomes empty, so a
     * slow selection reads as no edge.
     */
    private Optional<Edge> awaitEdge(int timeoutMs) {
        try {
            return edgeFuture.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new EdgeSelectionException("Interrupted while choosing the Edge with the lowest latency", e);
        } catch (ExecutionException e) {
            throw new EdgeSelectionException("Error choosing the Edge with the lowest latency", e);
        } catch (TimeoutException e) {
            logger.info("Timeout while choosing an Edge with the lowest latency", e);
            return Optional.empty();
        }
    }

    private CompletableFuture<Optional<Edge>> selectFallbackEdge(List<Edge> unusedEdges, OperationIdentifier operationIdentifier) {
        logger.info("Choosing a new Edge to fallback to from the following known Edges: {}",
                unusedEdges.stream().map(Edge::describe).collect(Collectors.toList()));

        // If the preferred edge has not failed, edgeFuture points at it until the caller stores
        // the returned future, so threads reading it in between get the preferred edge.
        Edge preferredEdge = checkInResult.getPreferredEdge();
        if (preferredEdge != null) {
            if (!failedIdentifiers.contains(preferredEdge.getIdentifier())) {
                edgeFuture = CompletableFuture.completedFuture(Optional.of(preferredEdge));
            }
        }

        // Three threads per candidate edge, so two candidates give a pool of six; the pool belongs
        // to this selection and is shut down in the last stage.
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(unusedEdges.size() * 3);

        // Set once the measurements are complete so that pending pings stop early
        AtomicBoolean ignoreResults = new AtomicBoolean(false);
        com.torronix.enterprise.java.function.CancellationCheck cancellationCheck = ignoreResults::get;

        List<CompletableFuture<EdgeSelector.EdgeMeasurement>> edgeMeasurements = unusedEdges.stream()
                .map(edge -> edgeSelector.measure(edge, cancellationCheck, executorService))
                .collect(Collectors.toList());

        // Gathers the measurement futures under the selection timeout on the same executor; its
        // result list feeds the stages below.
        return com.torronix.enterprise.java.concurrent.Futures.collectWithin(
                edgeMeasurements,
                Duration.ofMillis(configuration.getSelectionTimeoutMs()),
                executorService
        ).whenComplete((results, throwable) -> {
            // Reports latencies only when results exist. The next stage keeps measurements
            // acceptable under the configuration and takes the lowest average latency, ranking a
            // missing average as Integer.MAX_VALUE. With B at 40 ms and C at 90 ms both
            // acceptable, B is chosen; with none acceptable the choice is empty.
            ignoreResults.set(true);
            if (results != null && !results.isEmpty()) {
                feedbackReporter.report(String.format(
                        "Edges to fallback average latencies:%s%s",
                        System.lineSeparator(),
                        results.stream()
                                .map(measurement -> measurement.getEdge().describe() + ": " + measurement.describeAverageLatency())
                                .collect(Collectors.joining(System.lineSeparator()))
                ));
            }
        }).thenApply(results -> results.stream()
                .filter(measurement -> measurement.isAcceptable(configuration))
                .min(Comparator.comparingInt(measurement -> measurement.getAverageLatencyMs().orElse(Integer.MAX_VALUE)))
                .map(measurement -> measurement.getEdge())
        ).whenComplete((selectedEdge, throwable) -> {
            // Cleared whether selection succeeded or failed, so a later failure of another edge
            // can start a new selection.
            fallbackInProgress.set(false);
            if (throwable != null) {
                logger.info("Edge fallback failed", throwable);
            } else {
                // A chosen edge is announced as a progress event on the operation captured in
                // onFailure; an empty choice emits nothing.
                selectedEdge.ifPresent(it -> buildOperationListener.progress(
                        operationIdentifier,
                        new OperationProgressEvent(
                                selectionTimeoutMillis(),
                                new EdgeDetails(it.getLocationName(), it.getIdentifier())
                        )
                ));
            }
        }).whenCompleteAsync((aBoolean, throwable) -> {
            // Runs on the default async executor, not on the pool it shuts down. The returned
            // future completes only after this step, so awaitEdge may also wait out the 250 ms
            // termination wait.
            executorService.shutdownNow();
            try {
                if (!executorService.awaitTermination(250, TimeUnit.MILLISECONDS)) {
                    logger.info("Executor service did not terminate after forced shutdown");
                }
            } catch (InterruptedException e) {
                logger.info("Interrupted while waiting for the executor service to shutdown", e);
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        });
    }

    @Override
    public boolean canFallBack() {
        // Always claims fallback support; whether a fallback actually happens is decided in
        // onFailure.
        return true;
    }

    @Override
    public Object get() {
        // Returns a ResolvedCacheAddress, the type AbstractCacheAddressProvider casts this result
        // to.
        return resolveAddress();
    }

}
