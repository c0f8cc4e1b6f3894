/*
 * Declares the Segment feature and its config: app name, write key, endpoint base URL and path, a
 * throttle size, and HTTP timeouts. SegmentModule enables the feature only when the write key is
 * non-empty.
 */
package com.torronix.ratpack.usertracking.segment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.feature.ConfigurableFeature;

import java.time.Duration;

@KeepName
public interface SegmentFeature extends ConfigurableFeature<SegmentFeature.SegmentConfig> {

    @KeepName
    @KeepProperties
    class SegmentConfig {
        final String appName;
        final String writeKey;
        public final String baseUrl;
        /**
         * Passed to MetricsFactory.createThrottle when SegmentHttpSender builds the throttle for
         * its sends.
         */
        public final int throttle;
        public final Duration readTimeout;
        final Duration connectionTimeout;
        private final String eventTrackingPath;

        @JsonCreator
        public SegmentConfig(String appName, String writeKey, String baseUrl, String eventTrackingPath, int throttle, Duration readTimeout, Duration connectionTimeout) {
            this.appName = appName;
            this.writeKey = writeKey;
            this.baseUrl = baseUrl;
            this.eventTrackingPath = eventTrackingPath;
            this.throttle = throttle;
            this.readTimeout = readTimeout;
            this.connectionTimeout = connectionTimeout;
        }

        /**
         * Joins base and path by plain concatenation without adding a separator. The path
         * therefore needs its own leading slash if the base has no trailing one.
         */
        String getEventUrl() {
            return baseUrl + eventTrackingPath;
        }
    }
}
