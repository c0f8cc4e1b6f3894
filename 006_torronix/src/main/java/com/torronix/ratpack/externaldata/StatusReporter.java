package com.torronix.ratpack.externaldata;

/**
 * Components implementing this reveal information about their status,
 * which is exposed as a health check.
 */
public interface StatusReporter {

    /**
     * Used to identify the reporter.
     */
    default String getName() {
        // Simple class name, so reporters of the same class share a name.
        return getClass().getSimpleName();
    }

    /**
     * Current status information for the component.
     */
    default ExternalDataStatus status() {
        // Disabled is reported as healthy.
        return ExternalDataStatus.disabled();
    }
}
