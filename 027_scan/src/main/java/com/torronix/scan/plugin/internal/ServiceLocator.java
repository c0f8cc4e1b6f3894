/*
 * Looks up services in Gradle's internal service registries by casting a Gradle or Project object
 * to GradleInternal or ProjectInternal. The getService overloads return null when the registry
 * reports an unknown service or a lookup failure. The findService overloads instead throw
 * IllegalStateException naming the service class.
 */
package com.torronix.scan.plugin.internal;

import org.gradle.api.Project;
import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.invocation.Gradle;
import org.gradle.internal.service.ServiceLookupException;
import org.gradle.internal.service.ServiceRegistry;
import org.gradle.internal.service.UnknownServiceException;

public final class ServiceLocator {

    public static <T> T getService(Gradle gradle, Class<T> serviceClass) {
        // The cast requires the object to be Gradle's internal implementation; any other type
        // throws ClassCastException.
        return findServiceOrNull(((GradleInternal) gradle).getServices(), serviceClass);
    }

    public static <T> T findService(Gradle gradle, Class<T> serviceClass) {
        return getRequiredService(((GradleInternal) gradle).getServices(), serviceClass);
    }

    public static <T> T getService(Project project, Class<T> serviceClass) {
        return findServiceOrNull(((ProjectInternal) project).getServices(), serviceClass);
    }

    public static <T> T findService(Project project, Class<T> serviceClass) {
        return getRequiredService(((ProjectInternal) project).getServices(), serviceClass);
    }

    private static <T> T getRequiredService(ServiceRegistry services, Class<T> serviceClass) {
        T service = findServiceOrNull(services, serviceClass);
        if (service == null) {
            throw new IllegalStateException(String.format("Failed to load service '%s'.", serviceClass));
        }
        return service;
    }

    private static <T> T findServiceOrNull(ServiceRegistry services, Class<T> serviceClass) {
        try {
            return services.get(serviceClass);
        } catch (UnknownServiceException | ServiceLookupException e) {
            return null;
        }
    }

    /**
     * Static-only utility that cannot be instantiated.
     */
    private ServiceLocator() {
    }
}
