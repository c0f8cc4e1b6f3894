/*
 * Holds the timeout and retry settings for coverage downloads, read from JVM system properties
 * with built-in defaults. fromSystemProperties reads each of the three durations through
 * readDurationProperty, which rejects negative values, and passes them in accessor order to
 * create, which builds the generated immutable implementation.
 */
package com.torronix.enterprise.testacceleration.client.selection.coverage;

import com.torronix.enterprise.java.BuildOperationIds;
import com.torronix.enterprise.java.validation.CheckInSupport;
import com.torronix.enterprise.testdistribution.common.client.http.DurationSystemProperty;

import java.time.Duration;

import org.immutables.value.Value;

@Value.Immutable
public interface CoverageDownloadOptions {
    /**
     * Defaults used when a property is unset: each request may take 20s, retries are spaced 5s
     * apart, and retrying stops after 60s in total.
     */
    Duration DEFAULT_REQUEST_TIMEOUT = Duration.ofSeconds(20);
    Duration DEFAULT_DELAY_BETWEEN_RETRIES = Duration.ofSeconds(5);
    Duration DEFAULT_MAX_RETRIES_DURATION = Duration.ofSeconds(60);

    /**
     * A timeout value for making requests to retrieve coverage data.
     */
    Duration requestTimeout();

    /**
     * Indicates how long to wait between retrying a failed request.
     */
    Duration delayBetweenRetries();

    /**
     * Indicates how long to retry the request until it is no longer attempted.
     */
    Duration maxRetriesDuration();

    static CoverageDownloadOptions fromSystemProperties() {
        return create(
            readDurationProperty("develocity.internal.testselection.coverage.requestTimeout", DEFAULT_REQUEST_TIMEOUT),
            readDurationProperty("develocity.internal.testselection.coverage.delayBetweenRetries", DEFAULT_DELAY_BETWEEN_RETRIES),
            readDurationProperty("develocity.internal.testselection.coverage.maxRetriesDuration", DEFAULT_MAX_RETRIES_DURATION));
    }

    static Duration readDurationProperty(String propertyName, Duration defaultValue) {
        // Only negative durations fail the check; zero passes, and HttpCoverageDownloader treats a
        // zero request timeout as "keep the HTTP client's defaults".
        return CheckInSupport.validate(DurationSystemProperty.getDuration(propertyName, defaultValue), duration -> {
            BuildOperationIds.checkArgument(!duration.isNegative(), () -> "Value of " + propertyName + " must be non-negative: " + duration);
        });
    }

    /**
     * Arguments must come in the same order as the accessors: request timeout, delay between
     * retries, then the maximum retry duration.
     */
    static CoverageDownloadOptions create(Duration timeout, Duration delayBetweenRetries, Duration maxRetriesDuration) {
        return ImmutableCoverageDownloadOptions.of(timeout, delayBetweenRetries, maxRetriesDuration);
    }
}
