/*
 * Lets PluginServiceFactory, which implements no Gradle interface, act as Gradle's
 * GradleEnterprisePluginServiceFactory; SingleProjectSetup passes an instance of it to the
 * check-in.
 */
package com.torronix.scan.plugin.internal.service;

import org.gradle.internal.enterprise.GradleEnterprisePluginBuildState;
import org.gradle.internal.enterprise.GradleEnterprisePluginConfig;
import org.gradle.internal.enterprise.GradleEnterprisePluginRequiredServices;
import org.gradle.internal.enterprise.GradleEnterprisePluginService;
import org.gradle.internal.enterprise.GradleEnterprisePluginServiceFactory;

/**
 * Hands the plugin's service factory to Gradle's check-in.
 */
public final class PluginServiceFactoryAdapter implements GradleEnterprisePluginServiceFactory {

    private final PluginServiceFactory factory;

    public PluginServiceFactoryAdapter(PluginServiceFactory factory) {
        this.factory = factory;
    }

    @Override
    public GradleEnterprisePluginService create(GradleEnterprisePluginConfig config, GradleEnterprisePluginRequiredServices requiredServices, GradleEnterprisePluginBuildState buildState) {
        // Passes Gradle's three arguments through unchanged. The PluginService returned is widened
        // to GradleEnterprisePluginService, and SingleProjectSetup later casts it back.
        return factory.create(config, requiredServices, buildState);
    }
}
