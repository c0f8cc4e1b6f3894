/*
 * Defines the immutable configuration for a metrics reporter, bound to the /metricsReporter
 * location, with defaults for reporter type, port, namespace, prefix, reporting interval and
 * database name. The port follows the chosen reporter type unless set explicitly, and the metric
 * path is computed from type, namespace and prefix rather than stored.
 */
package com.torronix.ratpack.metrics.reporter.graphite;

import com.torronix.enterprise.values.ConfigStyle;
import com.torronix.enterprise.values.ValueConfig;
import com.torronix.enterprise.values.ValueConfigBuilder;
import com.torronix.enterprise.config.ConfigLocation;
import com.torronix.obfuscation.KeepNameAndProperties;

import java.time.Duration;
import java.util.List;
import java.util.Optional;

import org.immutables.value.Value;

@ConfigStyle
@KeepNameAndProperties
@ConfigLocation(path = "/metricsReporter")
public interface MetricsReporterConfig extends ValueConfig<MetricsReporterConfig, ImmutableMetricsReporterConfig, ImmutableMetricsReporterConfig.BuilderImpl> {

    default ReporterType getReporterType() {
        return ReporterType.STATSD;
    }

    Optional<String> getHost();

    default int getPort(){
        // Setting only the reporter type also changes the port; for example, PLAIN with no
        // explicit port gives 22003.
        return getReporterType().port;
    }

    List<String> getIncludes();

    List<String> getExcludes();

    default String getNamespace() {
        return "gradle";
    }

    default String getPrefix() {
        return "default";
    }

    default Duration getReportingInterval() {
        return Duration.ofMinutes(1);
    }

    // StatsD paths carry no gauge prefix; Graphite paths are placed under stats.gauges
    @Value.NonAttribute
    default String getMetricPath() {
        // With the default namespace and prefix, STATSD gives "gradle.default" and PICKLE gives
        // "stats.gauges.gradle.default".
        return getReporterType() == ReporterType.STATSD
                ? String.format("%s.%s", getNamespace(), getPrefix())
                : String.format("stats.gauges.%s.%s", getNamespace(), getPrefix());
    }

    default String getDatabase(){
        return "database";
    }

    interface Builder extends ValueConfigBuilder<MetricsReporterConfig, ImmutableMetricsReporterConfig.BuilderImpl> {
    }

    @KeepNameAndProperties
    enum ReporterType {
        /**
         * Each constant carries the default port that getPort returns for it.
         */
        STATSD(28125), PLAIN(22003), PICKLE(22004);

        private final int port;

        ReporterType(int defaultPort) {
            this.port = defaultPort;
        }
    }
}
