/*
 * Chooses between two BuildServices implementations by testing the running Gradle version against
 * a minimum constant, handing the shared Gradle services, plugin version, service factory and
 * deprecation collector to whichever is picked.
 */
package com.torronix.scan.plugin.internal.selector;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.GradleVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.GradleServices;
import com.torronix.scan.plugin.internal.service.PluginServiceFactory;

import org.gradle.api.invocation.Gradle;

/**
 * Holds no state; its one static method does all the work.
 */
public final class ServicesFactory {

    // Picks the services implementation matching the running Gradle version
    public static BuildServices create(
        Gradle gradle,
        GradleServices gradleServices,
        GradleVersion gradleVersion,
        BuildAgentVersion pluginVersion,
        PluginServiceFactory serviceFactory,
        DeprecationCollector deprecationCollector
    ) {
        // The two branches take different inputs: the modern path gets the Gradle version but not
        // the Gradle object, while the legacy path gets the Gradle object instead.
        return gradleVersion.isAtLeast(GradleVersions.MODERN_SERVICES_MINIMUM)
            ? ModernServices.create(gradleServices, gradleVersion, pluginVersion, serviceFactory, deprecationCollector)
            : LegacyServices.create(gradle, gradleServices, pluginVersion, serviceFactory, deprecationCollector);
    }

}
