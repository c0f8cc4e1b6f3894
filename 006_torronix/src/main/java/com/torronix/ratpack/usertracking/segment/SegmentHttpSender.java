/*
 * Posts Segment track messages as JSON, using basic auth with the write key as the user name and
 * an empty password. Each send passes through a throttle built from the configured size and is
 * retried for up to three attempts, with a fixed 500 ms delay between them. The endpoint URI is
 * fixed at construction from the configured base URL plus the tracking path.
 */
package com.torronix.ratpack.usertracking.segment;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.torronix.ratpack.metrics.MetricsFactory;

import io.netty.handler.codec.http.HttpHeaderValues;

import java.net.URI;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.exec.Throttle;
import ratpack.exec.util.retry.AttemptRetryPolicy;
import ratpack.exec.util.retry.FixedDelay;
import ratpack.func.Factory;
import ratpack.http.client.HttpClient;
import ratpack.http.client.ReceivedResponse;

final class SegmentHttpSender implements SegmentSender {
    private static final Logger LOG = LoggerFactory.getLogger(SegmentHttpSender.class);

    /**
     * Counts every attempt including the first, so a message is posted at most three times, with
     * two retries.
     */
    private final static int MAX_ATTEMPTS = 3;
    private static final Duration RETRY_DELAY = Duration.ofMillis(500);

    private final SegmentFeature.SegmentConfig config;
    private final HttpClient httpClient;
    private final ObjectMapper objectMapper;
    private final Throttle throttle;
    private final URI endpoint;

    @Inject
    SegmentHttpSender(SegmentFeature.SegmentConfig config, HttpClient http, ObjectMapper mapper, MetricRegistry metricRegistry) {
        this.config = config;
        this.httpClient = http;
        this.objectMapper = mapper;
        // One throttle per sender instance, applied to every send below; the class's simple name
        // is passed as its label.
        this.throttle = MetricsFactory.createThrottle(metricRegistry, config.throttle, getClass().getSimpleName());
        this.endpoint = URI.create(config.getEventUrl());
    }

    @Override
    public Operation sendTrackMessage(TrackMessage trackMessage) {
        // Operation.flatten defers building the retry policy and request chain until the returned
        // operation is executed.
        return Operation.flatten(() -> {
            final AttemptRetryPolicy retryPolicy = AttemptRetryPolicy.of(b1 ->
                    b1.delay(FixedDelay.of(RETRY_DELAY))
                            .maxAttempts(MAX_ATTEMPTS));

            // Each call of this factory logs and describes a fresh POST, serializing the message
            // again. If writeValueAsBytes throws, that attempt fails and counts toward the retry
            // limit.
            final Factory<? extends Promise<ReceivedResponse>> factory = () -> {
                LOG.info("Sending segment track message with data {}", trackMessage);
                return httpClient.post(endpoint, r ->
                        r.body(b1 ->
                                b1.type(HttpHeaderValues.APPLICATION_JSON.toString())
                                        .bytes(objectMapper.writeValueAsBytes(trackMessage)))
                                .basicAuth(config.writeKey, "")
                                .readTimeout(config.readTimeout)
                                .connectTimeout(config.connectionTimeout));
            };

            // The throttle sits upstream of retry, so each new attempt waits for a throttle slot
            // again. Only errors from the promise trigger a retry, and the response status is not
            // checked here. After the third failure, the operation fails with that error.
            return Promise.flatten(factory)
                    .throttled(throttle)
                    .retry(retryPolicy, (i, e) -> LOG.warn("Error sending segment event for attempt {}, will retry in {}", i, RETRY_DELAY, e))
                    .operation();
        });
    }

}
