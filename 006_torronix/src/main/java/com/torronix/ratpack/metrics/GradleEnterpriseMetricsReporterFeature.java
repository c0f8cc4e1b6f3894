/*
 * Injection key for the reporter feature, whose enablement MetricsModule derives from
 * MetricsConfig.
 */
package com.torronix.ratpack.metrics;

import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.feature.ConfigurableFeature;

@KeepName
public interface GradleEnterpriseMetricsReporterFeature extends ConfigurableFeature<MetricsConfig> {
}
