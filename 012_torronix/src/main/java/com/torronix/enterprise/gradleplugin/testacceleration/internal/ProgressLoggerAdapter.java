package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import org.gradle.internal.logging.progress.ProgressLogger;
import org.gradle.internal.logging.progress.ProgressLoggerFactory;

/**
 * Gradle's progress loggers for what test acceleration does while a test task runs.
 */
public final class ProgressLoggerAdapter {

    private final ProgressLoggerFactory progressLoggerFactory;

    public ProgressLoggerAdapter(ProgressLoggerFactory progressLoggerFactory) {
        this.progressLoggerFactory = progressLoggerFactory;
    }

    /**
     * A started progress operation of the given description; the caller completes it.
     */
    public ProgressLogger start(String description) {
        return progressLoggerFactory.newOperation(ProgressLoggerAdapter.class).start(description, description);
    }
}
