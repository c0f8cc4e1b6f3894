/*
 * Polls the destination's ingest queue on a fixed schedule and tells two listeners when the
 * pending count crosses the resume or backoff threshold. Each scheduled poll forks a Ratpack
 * execution that fetches the JSON status and passes it to updateStatus. stop or close cancels the
 * schedule. Two AtomicBoolean flags keep the last known state between polls.
 */
package com.torronix.scan.copy;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.enterprise.cli.Terminal;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.Keep;
import com.torronix.ratpack.config.ObjectMapperFactory;

import java.net.URI;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ratpack.exec.ExecController;
import ratpack.exec.Promise;
import ratpack.http.client.HttpClient;

final class DestinationIngestQueueWatcher implements AutoCloseable {

    private final URI queueUri;
    private final ExecController execController;
    private final HttpClient httpClient;
    private final ObjectMapper objectMapper = ObjectMapperFactory.objectMapper();

    /**
     * Because these start as under the resume threshold and not above the backoff one, the first
     * poll that sees a busy queue reports a change.
     */
    private final AtomicBoolean underResumeThreshold = new AtomicBoolean(true);
    private final AtomicBoolean aboveBackoffThreshold = new AtomicBoolean(false);

    private final Terminal console;
    private final int backoffThreshold;
    private final int resumeThreshold;
    private final int pollIntervalSeconds;
    private final StatusChangeListener aboveBackoffListener;
    private final StatusChangeListener underResumeListener;

    @Nullable
    private ScheduledFuture<?> pollFuture;

    DestinationIngestQueueWatcher(URI destination,
                                  ExecController execController,
                                  HttpClient httpClient,
                                  Terminal console,
                                  int backoffThreshold,
                                  int resumeThreshold,
                                  int pollIntervalSeconds,
                                  StatusChangeListener aboveBackoffThresholdStatusChangeListener,
                                  StatusChangeListener underResumeThresholdStatusChangeListener) {
        // The path begins with a slash, so it replaces any path in the destination; a destination
        // ending in /ctx/ still resolves to /info/ingest-queue at the host root.
        this.queueUri = destination.resolve("/info/ingest-queue");
        this.execController = execController;
        this.httpClient = httpClient;
        this.console = console;
        this.backoffThreshold = backoffThreshold;
        this.resumeThreshold = resumeThreshold;
        this.pollIntervalSeconds = pollIntervalSeconds;
        this.aboveBackoffListener = Preconditions2.checkNotNull(aboveBackoffThresholdStatusChangeListener);
        this.underResumeListener = Preconditions2.checkNotNull(underResumeThresholdStatusChangeListener);

        Preconditions2.checkArgument(resumeThreshold <= backoffThreshold, () -> "Resume threshold (" + resumeThreshold + ") cannot be higher than backoffThreshold (" + backoffThreshold + ").");
    }

    DestinationIngestQueueWatcher start() {
        // An initial delay of zero polls at once, and the period must be positive or the executor
        // rejects it.
        this.pollFuture = execController.getExecutor().scheduleAtFixedRate(
            this::poll,
            0, pollIntervalSeconds, TimeUnit.SECONDS
        );

        return this;
    }

    void stop() {
        ScheduledFuture<?> future = this.pollFuture;
        if (future != null) {
            // cancel(false) does not interrupt a poll already running, and an execution that poll
            // has already forked runs on. Clearing the field makes a repeated stop call harmless.
            future.cancel(false);
        }
        this.pollFuture = null;
    }

    private void poll() {
        // The scheduled task runs outside any Ratpack execution, so it forks one before using the
        // HTTP client's promise.
        execController.fork().start(
            fetchQueueStatus().operation(this::updateStatus)
        );
    }

    private Promise<IngestQueueModel> fetchQueueStatus() {
        return httpClient.get(queueUri)
            .route(
                response -> !response.getStatus().is2xx(),
                response -> reportError(response.getStatusCode() + " " + response.getStatus().getMessage())
            ).map(response -> objectMapper.readValue(response.getBody().getInputStream(), IngestQueueModel.class))
            .onError(e -> reportError(e.toString()));
    }

    private void updateStatus(DestinationIngestQueueWatcher.IngestQueueModel status) {
        // Both tests are strict: with resume 50 and backoff 100, a pending count of 50 is not
        // under and 100 is not above.
        boolean isUnderResumeThreshold = status.pending < resumeThreshold;
        boolean isAboveBackoffThreshold = status.pending > backoffThreshold;

        // Listeners are notified only if there was a change in status.
        // Resume threshold listener has priority over backoff threshold listener,
        // so once underResumeListener triggers, it never immediately fires aboveBackoffListener.
        if (underResumeThreshold.getAndSet(isUnderResumeThreshold) != isUnderResumeThreshold) {
            underResumeListener.onStatusChange(isUnderResumeThreshold);
        } else if (aboveBackoffThreshold.getAndSet(isAboveBackoffThreshold) != isAboveBackoffThreshold) {
            aboveBackoffListener.onStatusChange(isAboveBackoffThreshold);
        }
    }

    private void reportError(String message) {
        console.printlnError("Unable to get destination ingest queue size from " + queueUri + ": " + message);
    }

    @Override
    public void close() {
        stop();
    }

    @Keep
    @JsonIgnoreProperties(ignoreUnknown = true)
    final static class IngestQueueModel {

        final long pending;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        IngestQueueModel(long pending) {
            this.pending = pending;
        }

    }

    interface StatusChangeListener {
        /**
         * Receives the new value of the watched condition, true when the count has just gone under
         * or above its threshold.
         */
        void onStatusChange(boolean status);
    }
}
