package com.torronix.scan.plugin.internal.resourceusage;

import com.torronix.scan.plugin.internal.service.ConfigurationInputTracker;

import java.util.function.Supplier;

/**
 * Runs the sampling so that what it reads of the machine (files, environment) is not taken by
 * Gradle as an input of the build's configuration.
 */
public final class ResourceCapturingDecorator {

    private final ConfigurationInputTracker inputTracker;

    public ResourceCapturingDecorator(ConfigurationInputTracker inputTracker) {
        this.inputTracker = inputTracker;
    }

    public <T> T call(Supplier<T> action) {
        return inputTracker.withConfigurationInputTrackingDisabled(action);
    }

    public void run(Runnable action) {
        call(() -> {
            action.run();
            return null;
        });
    }
}
