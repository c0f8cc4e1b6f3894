/*
 * Top-level metrics settings, carrying the /metrics config path and bound by MetricsModule. They
 * supply the request timing blacklist to RequestTimingFilter and the reporter settings to
 * MetricsReportingService.
 */
package com.torronix.ratpack.metrics;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.inject.Inject;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.config.ConfigPath;

@KeepName
@KeepProperties
@ConfigPath(value = "/metrics")
public final class MetricsConfig {

    private final String requestTimingBlackListRegex;
    private final GradleEnterpriseMetricsReporterConfig gradleEnterpriseReporter;

    @Inject
    @JsonCreator
    public MetricsConfig(String requestTimingBlackListRegex, GradleEnterpriseMetricsReporterConfig gradleEnterpriseReporter) {
        // A null regex turns blacklisting off in RequestTimingFilter.
        this.requestTimingBlackListRegex = requestTimingBlackListRegex;
        // A null reporter config keeps the reporter feature disabled, since MetricsModule checks
        // for it first.
        this.gradleEnterpriseReporter = gradleEnterpriseReporter;
    }

    public String getRequestTimingBlackListRegex() {
        return requestTimingBlackListRegex;
    }

    public GradleEnterpriseMetricsReporterConfig getGradleEnterpriseReporter() {
        return gradleEnterpriseReporter;
    }

    public static MetricsConfig defaults() {
        return new MetricsConfig("", GradleEnterpriseMetricsReporterConfig.defaults());
    }

}
