/*
 * Wraps one build's internal Gradle service registry so plugin code can fetch Gradle services by
 * class.
 */
package com.torronix.scan.plugin.internal;

import org.gradle.api.internal.GradleInternal;
import org.gradle.api.invocation.Gradle;
import org.gradle.internal.service.ServiceRegistry;

/**
 * Gradle's own services of one build, looked up by type.
 */
public final class BuildServices {

    private final ServiceRegistry services;

    private BuildServices(ServiceRegistry services) {
        this.services = services;
    }

    public static BuildServices forGradle(Gradle gradle) {
        // The cast requires a GradleInternal instance; any other Gradle implementation throws
        // ClassCastException.
        return new BuildServices(((GradleInternal) gradle).getServices());
    }

    /**
     * Same as forGradle; each call makes a new wrapper.
     */
    public static BuildServices of(Gradle gradle) {
        return forGradle(gradle);
    }

    public <T> T get(Class<T> type) {
        return services.get(type);
    }
}
