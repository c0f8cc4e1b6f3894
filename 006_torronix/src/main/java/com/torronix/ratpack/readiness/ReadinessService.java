package com.torronix.ratpack.readiness;

import com.torronix.ratpack.shutdown.TrackedService;

/**
 * Callers must check the feature first, because both methods throw when it is disabled.
 */
public interface ReadinessService extends TrackedService {

    /**
     * Returns {@code true} if Gradle Enterprise is ready for use.
     * Throws {@link UnsupportedOperationException} if the feature is disabled.
     */
    boolean isReady();

    /**
     * Gradle Enterprise readiness details (most recent).
     */
    String getDetails();
}
