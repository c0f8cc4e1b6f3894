/*
 * Ratpack service that starts and stops the optional metrics reporter. The constructor builds a
 * reporter only when the reporter feature is enabled. STATSD configs get a StatsD reporter, while
 * PLAIN and PICKLE get a Graphite reporter with a plain or pickled sender. On start it registers
 * JVM buffer pool gauges, runs all metric providers, and then starts each reporter on a one-minute
 * schedule; on stop it stops them. @DependsOn orders this service after services of the provider
 * type.
 */
package com.torronix.ratpack.metrics;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.ScheduledReporter;
import com.codahale.metrics.graphite.Graphite;
import com.codahale.metrics.graphite.GraphiteReporter;
import com.codahale.metrics.graphite.GraphiteSender;
import com.codahale.metrics.graphite.PickledGraphite;
import com.codahale.metrics.jvm.BufferPoolMetricSet;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.torronix.ratpack.shutdown.TrackedService;
import com.torronix.ratpack.support2.collect.CollectionUtils;
import com.readytalk.metrics.StatsDReporter;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ratpack.service.DependsOn;
import ratpack.service.StartEvent;
import ratpack.service.StopEvent;

@Singleton
@DependsOn(MetricsOperationProvider.class)
final class MetricsReportingService implements TrackedService {

    private final Injector injector;
    private final MetricRegistry metricRegistry;
    /**
     * Empty when the feature is disabled, in which case start and stop do no reporter work.
     */
    private final List<? extends ScheduledReporter> reporters;

    @Inject
    MetricsReportingService(
        Injector injector,
        MetricRegistry metricRegistry,
        GradleEnterpriseMetricsReporterFeature metricsReportingFeature
    ) {
        this.metricRegistry = metricRegistry;
        this.injector = injector;
        this.reporters = CollectionUtils.build(l ->
            metricsReportingFeature.ifEnabled(c ->
                l.add(createReporter(c.getGradleEnterpriseReporter(), metricRegistry))
            )
        );
    }

    private static ScheduledReporter createReporter(
        GradleEnterpriseMetricsReporterConfig reportingConfig,
        MetricRegistry metricRegistry
    ) {
        // Any type other than STATSD takes the Graphite path, where createSender picks the wire
        // format.
        return reportingConfig.reporterType == GradleEnterpriseMetricsReporterConfig.ReporterType.STATSD
            ? createStatsDReporter(reportingConfig, metricRegistry)
            : createGraphiteReporter(reportingConfig, metricRegistry);
    }

    private static ScheduledReporter createGraphiteReporter(
        GradleEnterpriseMetricsReporterConfig reportingConfig,
        MetricRegistry metricRegistry
    ) {
        return GraphiteReporter.forRegistry(metricRegistry)
            .convertRatesTo(TimeUnit.SECONDS)
            .convertDurationsTo(TimeUnit.MILLISECONDS)
            .filter(MetricFilters.combine(reportingConfig.getExcludeFilterRegexs(), reportingConfig.getIncludeFilterRegexs()))
            .prefixedWith(reportingConfig.getPrefix())
            .build(createSender(reportingConfig));
    }

    private static GraphiteSender createSender(GradleEnterpriseMetricsReporterConfig reportingConfig) {
        // PLAIN falls through to the plain-text Graphite sender.
        return reportingConfig.reporterType == GradleEnterpriseMetricsReporterConfig.ReporterType.PICKLE
            ? new PickledGraphite(reportingConfig.getHost(), reportingConfig.getPort())
            : new Graphite(reportingConfig.getHost(), reportingConfig.getPort());
    }

    private static ScheduledReporter createStatsDReporter(
        GradleEnterpriseMetricsReporterConfig reportingConfig,
        MetricRegistry metricRegistry
    ) {
        return StatsDReporter.forRegistry(metricRegistry)
            .convertRatesTo(TimeUnit.SECONDS)
            .convertDurationsTo(TimeUnit.MILLISECONDS)
            .filter(MetricFilters.combine(reportingConfig.getExcludeFilterRegexs(), reportingConfig.getIncludeFilterRegexs()))
            .prefixedWith(reportingConfig.getPrefix())
            .build(reportingConfig.getHost(), reportingConfig.getPort());
    }

    @Override
    public void onStart(StartEvent event) throws Exception {
        // Adds direct and mapped buffer pool gauges from the platform MBean server before any
        // reporter starts.
        metricRegistry.registerAll(new BufferPoolMetricSet(ManagementFactory.getPlatformMBeanServer()));
        // Reporters start only after all metric providers have run
        MetricsProviderRunner.runAll(injector, metricRegistry)
            .then(() ->
                reporters.forEach(r -> r.start(1L, TimeUnit.MINUTES))
            );
    }

    @Override
    public void onStop(StopEvent event) throws Exception {
        // Stops each reporter's schedule; with no reporters this does nothing.
        reporters.forEach(ScheduledReporter::stop);
    }
}
