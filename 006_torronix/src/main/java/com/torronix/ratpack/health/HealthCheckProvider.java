/*
 * Lets modules contribute extra health checks, which DefaultHealthCheckRunner gathers when it
 * starts.
 */
package com.torronix.ratpack.health;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;

import java.util.Collection;

import ratpack.health.HealthCheck;

public interface HealthCheckProvider {

    /**
     * Adds the type to the shared Guice set binding that DefaultHealthCheckRunner injects.
     */
    static void addProvider(Binder binder, Class<? extends HealthCheckProvider> type) {
        Multibinder.newSetBinder(binder, HealthCheckProvider.class).addBinding().to(type);
    }

    Collection<HealthCheck> healthChecks();

}
