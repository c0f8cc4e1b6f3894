/*
 * Turns the answer from Gradle's check-in service into a PluginSetupResult. Gradle receives the
 * agent version as a supplier and the factory wrapped in PluginServiceFactoryAdapter. A refusal
 * comes back as its message, and an acceptance as a supplier over Gradle's service reference.
 */
package com.torronix.scan.plugin.internal.setup;

import com.torronix.develocity.agent.deprecation.DeprecationReporter;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.scan.plugin.internal.BuildServices;
import com.torronix.scan.plugin.internal.service.PluginService;
import com.torronix.scan.plugin.internal.service.PluginServiceFactory;
import com.torronix.scan.plugin.internal.service.PluginServiceFactoryAdapter;

import org.gradle.api.invocation.Gradle;
import org.gradle.internal.enterprise.GradleEnterprisePluginCheckInResult;
import org.gradle.internal.enterprise.GradleEnterprisePluginCheckInService;
import org.gradle.internal.enterprise.GradleEnterprisePluginServiceRef;

/**
 * Checks in with Gradle for a build with one plugin application. Gradle creates the plugin
 * service through the factory, feeds it the build's operations and calls it at the end of the
 * build.
 */
public final class SingleProjectSetup {

    public static PluginSetupResult create(
        Gradle gradle,
        BuildServices gradleServices,
        BuildToolVersion toolVersion,
        BuildAgentVersion agentVersion,
        PluginServiceFactory pluginServiceFactory,
        DeprecationReporter deprecationReporter
    ) {
        // agentVersion::asString is passed as a supplier, so the string is formed only when Gradle
        // asks for it.
        GradleEnterprisePluginCheckInResult result = gradleServices.get(GradleEnterprisePluginCheckInService.class)
            .checkIn(agentVersion::asString, new PluginServiceFactoryAdapter(pluginServiceFactory));
        // The message is checked first; when it is non-null, the service reference is never read.
        if (result.getUnsupportedMessage() != null) {
            return PluginSetupResult.unsupported(result.getUnsupportedMessage());
        }
        GradleEnterprisePluginServiceRef ref = result.getPluginServiceRef();
        // Each get() reads the reference again and casts it. The cast holds because the wrapped
        // factory's create returns a PluginService.
        return PluginSetupResult.supported(() -> (PluginService) ref.get());
    }

    private SingleProjectSetup() {
    }
}
