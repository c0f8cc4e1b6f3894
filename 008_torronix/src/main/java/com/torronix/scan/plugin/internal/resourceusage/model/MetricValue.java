package com.torronix.scan.plugin.internal.resourceusage.model;

/**
 * Values a sample slot holds besides a measurement: null while not sampled yet, UNAVAILABLE when
 * its sampler failed.
 */
public final class MetricValue {

    public static final Long UNAVAILABLE = -1L;

    private MetricValue() {
    }
}
