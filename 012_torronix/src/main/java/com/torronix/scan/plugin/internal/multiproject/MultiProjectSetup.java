package com.torronix.scan.plugin.internal.multiproject;

import com.torronix.develocity.agent.deprecation.DeprecationReporter;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.plugin.internal.BuildServices;
import com.torronix.scan.plugin.internal.service.PluginService;
import com.torronix.scan.plugin.internal.service.PluginServiceFactory;
import com.torronix.scan.plugin.internal.service.PluginServiceFactoryAdapter;
import com.torronix.scan.plugin.internal.setup.PluginSetupResult;

import java.util.function.Function;

import org.gradle.api.plugins.ExtensionContainer;
import org.gradle.api.reflect.TypeOf;
import org.gradle.internal.enterprise.GradleEnterprisePluginCheckInResult;
import org.gradle.internal.enterprise.GradleEnterprisePluginCheckInService;
import org.gradle.internal.enterprise.GradleEnterprisePluginServiceFactory;

/**
 * Two applications of the plugin in one build (multi-application): Gradle accepts one check-in,
 * so the first application checks in and the second takes the same service through an extension
 * the first one registers on the settings.
 */
public final class MultiProjectSetup {

    private static final String WIRING_NAME = "develocityMultiWiring";
    private static final TypeOf<Function<GradleEnterprisePluginServiceFactory, PluginSetupResult>> WIRING_TYPE =
        new TypeOf<Function<GradleEnterprisePluginServiceFactory, PluginSetupResult>>() {
        };

    public static PluginSetupResult create(
        BuildAgentToolVersion agentVersion,
        BuildServices gradleServices,
        ExtensionContainer extensions,
        boolean first,
        PluginServiceFactory pluginServiceFactory,
        DeprecationReporter deprecationReporter
    ) {
        if (!first) {
            return extensions.getByType(WIRING_TYPE).apply(new PluginServiceFactoryAdapter(pluginServiceFactory));
        }
        GradleEnterprisePluginCheckInResult result = gradleServices.get(GradleEnterprisePluginCheckInService.class)
            .checkIn(agentVersion.agentVersion::asString, new PluginServiceFactoryAdapter(pluginServiceFactory));
        if (result.getUnsupportedMessage() != null) {
            return PluginSetupResult.unsupported(result.getUnsupportedMessage());
        }
        PluginSetupResult setup = PluginSetupResult.supported(() -> (PluginService) result.getPluginServiceRef().get());
        // The second application shares the first one's service and so its capture.
        extensions.add(WIRING_TYPE, WIRING_NAME, secondFactory -> setup);
        return setup;
    }

    private MultiProjectSetup() {
    }
}
