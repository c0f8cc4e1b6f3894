/*
 * Holds the edge fallback settings: whether fallback is on, the ping sample count and failure
 * threshold, the ping timeout, the average latency threshold, the selection timeout and the
 * continueOnError flag. Instances are built directly or from system properties.
 */
package com.torronix.enterprise.agent.cache.address;

public class EdgeConfiguration {
    private final boolean fallbackEnabled;
    private final int pingSampleCount;
    private final int pingFailureThreshold;
    private final int pingTimeoutMs;
    private final int averageLatencyThresholdMs;
    /**
     * In milliseconds; it bounds both each wait on the selected edge and the collection of
     * measurements during a fallback.
     */
    private final int selectionTimeoutMs;
    private final boolean continueOnError;

    /**
     * Values are stored as given, with no range checks; a zero selection timeout makes each edge
     * wait time out unless the future is already done.
     */
    public EdgeConfiguration(
            boolean fallbackEnabled,
            int pingSampleCount,
            int pingFailureThreshold,
            int pingTimeoutMs,
            int averageLatencyThresholdMs,
            int selectionTimeoutMs,
            boolean continueOnError
    ) {
        this.fallbackEnabled = fallbackEnabled;
        this.pingSampleCount = pingSampleCount;
        this.pingFailureThreshold = pingFailureThreshold;
        this.pingTimeoutMs = pingTimeoutMs;
        this.averageLatencyThresholdMs = averageLatencyThresholdMs;
        this.selectionTimeoutMs = selectionTimeoutMs;
        this.continueOnError = continueOnError;
    }

    public boolean isFallbackEnabled() {
        return fallbackEnabled;
    }

    public int getPingFailureThreshold() {
        return pingFailureThreshold;
    }

    public int getSelectionTimeoutMs() {
        return selectionTimeoutMs;
    }

    public int getAverageLatencyThresholdMs() {
        return averageLatencyThresholdMs;
    }

    public int getPingTimeoutMs() {
        return pingTimeoutMs;
    }

    public int getPingSampleCount() {
        return pingSampleCount;
    }

    public boolean isContinueOnError(){
        return continueOnError;
    }

    /**
     * Integer.getInteger uses the default when a property is missing or not a valid integer, and
     * Boolean.parseBoolean reads anything but true, ignoring case, as false. With no properties
     * set, fallback is on, with 10 samples, failure threshold 3, a 1000 ms ping timeout, a 150 ms
     * latency threshold and a 10000 ms selection timeout.
     */
    public static EdgeConfiguration fromSystemProperties(boolean continueOnError){
        return new EdgeConfiguration(
                Boolean.parseBoolean(System.getProperty("develocity.edge.fallback.enabled", String.valueOf(true))),
                Integer.getInteger("develocity.edge.fallback.ping.sample.count", 10),
                Integer.getInteger("develocity.edge.fallback.ping.failure.threshold", 3),
                Integer.getInteger("develocity.edge.fallback.ping.timeout.ms", 1000),
                Integer.getInteger("develocity.edge.fallback.average.latency.threshold.ms", 150),
                Integer.getInteger("develocity.edge.fallback.selection.timeout.ms", 10000),
                continueOnError
        );
    }
}
