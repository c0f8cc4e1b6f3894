package com.torronix.scan.plugin.internal.service;

import com.torronix.scan.plugin.internal.logging.Logger;
import com.torronix.scan.plugin.internal.options.capture.CaptureOptions;

import org.gradle.internal.logging.text.StyledTextOutputFactory;

/**
 * Services available to plugin components; includes Gradle-provided services *and* services shared
 * between plugin components.
 */
public interface Services {
    Logger getLogger();

    StyledTextOutputFactory getOutputFactory();

    CaptureOptions getCaptureOptions();

    /**
     * Named getWorkerSupport but typed as ConfigurationInputTracker, so implementations must
     * return that tracker.
     */
    ConfigurationInputTracker getWorkerSupport();
}
