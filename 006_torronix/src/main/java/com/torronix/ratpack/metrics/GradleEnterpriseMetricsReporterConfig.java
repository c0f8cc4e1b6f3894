/*
 * Holds one reporter's settings as read through a JSON creator, and fills in the gaps. A missing
 * reporter type falls back to STATSD, a missing port to that type's own default, and a missing
 * instance to the class's default instance name. The prefix is fixed once, at construction, from
 * instance and source. MetricsReportingService builds its reporter from these values, and
 * MetricsModule's enablement check reads the host and port.
 */
package com.torronix.ratpack.metrics;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.obfuscation.KeepNameAndProperties;

import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

@KeepNameAndProperties
public final class GradleEnterpriseMetricsReporterConfig {

    private static final String defaultInstanceName = "gradle";

    final ReporterType reporterType;

    private final String host;

    private final int port;

    private final String prefix;

    private final List<String> excludeFilterRegexs;

    private final List<String> includeFilterRegexs;

    @JsonCreator
    public GradleEnterpriseMetricsReporterConfig(
        ReporterType reporterType,
        String host,
        Integer port,
        List<String> excludeFilterRegexs,
        List<String> includeFilterRegexs,
        String instance,
        String source
    ) {
        this.reporterType = ObjectUtils.firstNonNull(reporterType, ReporterType.STATSD);
        this.host = host;
        // Only a null port falls back to the type's default. An explicit 0 is kept, and
        // MetricsModule's check then leaves the reporter feature disabled.
        this.port = ObjectUtils.firstNonNull(port, this.reporterType.defaultPort);
        this.excludeFilterRegexs = excludeFilterRegexs;
        this.includeFilterRegexs = includeFilterRegexs;
        // This must run after reporterType is set, because buildPrefix reads that field. With
        // instance null and source x, STATSD gives gradle.x and PLAIN gives stats.gauges.gradle.x.
        this.prefix = buildPrefix(ObjectUtils.firstNonNull(instance, defaultInstanceName), source);
    }

    public static GradleEnterpriseMetricsReporterConfig defaults() {
        // The host stays null here, so these defaults never pass MetricsModule's enablement check
        // and no reporter is built from them.
        return new GradleEnterpriseMetricsReporterConfig(null, null, null, null, null, null, "source");
    }

    public ReporterType getReporterType() {
        return reporterType;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPrefix() {
        return prefix;
    }

    public List<String> getExcludeFilterRegexs() {
        return excludeFilterRegexs;
    }

    public List<String> getIncludeFilterRegexs() {
        return includeFilterRegexs;
    }

    private String buildPrefix(String instance, String source) {
        return reporterType == ReporterType.STATSD
            ? String.format("%s.%s", instance, source)
            : String.format("stats.gauges.%s.%s", instance, source);
    }

    @KeepNameAndProperties
    enum ReporterType {

        STATSD(28125),
        PLAIN(22003),
        PICKLE(22004),

        ;

        private final int defaultPort;

        ReporterType(int defaultPort) {
            this.defaultPort = defaultPort;
        }
    }

}
