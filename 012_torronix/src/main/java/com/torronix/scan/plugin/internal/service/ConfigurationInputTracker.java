package com.torronix.scan.plugin.internal.service;

import java.util.function.Supplier;

/**
 * Reads configuration inputs (environment, system properties, files) without Gradle recording
 * them as inputs of the configuration cache.
 */
public interface ConfigurationInputTracker {
    <T> T withConfigurationInputTrackingDisabled(Supplier<T> action);
}
