/*
 * Links this plugin's service factory to Gradle's enterprise check-in so that two applications of
 * the plugin on one settings object share a single check-in. The first application adds a function
 * under a named settings extension. It returns a registration backed by a ServiceRefCell that
 * stays empty until that function runs. The other application looks the function up by type and
 * calls it with its own factory adapter. The function checks in with both factories bridged, fills
 * the first application's cell, and returns a ref that the caller wraps. Both sides later reach
 * the service by casting whatever the check-in ref yields.
 */
package com.torronix.scan.plugin.internal.wiring;

import com.torronix.scan.plugin.internal.GradleServices;
import com.torronix.scan.plugin.internal.registration.PluginRegistration;
import com.torronix.scan.plugin.internal.service.PluginService;
import com.torronix.scan.plugin.internal.service.PluginServiceFactory;
import com.torronix.scan.plugin.internal.service.PluginServiceFactoryAdapter;
import com.torronix.scan.plugin.internal.service.PluginServiceHolder;
import com.torronix.scan.plugin.internal.service.PluginServiceSupplier;
import com.torronix.scan.version.BuildAgentToolVersion;

import java.util.function.Function;

import org.gradle.api.plugins.ExtensionContainer;
import org.gradle.api.reflect.TypeOf;
import org.gradle.internal.enterprise.GradleEnterprisePluginCheckInResult;
import org.gradle.internal.enterprise.GradleEnterprisePluginCheckInService;
import org.gradle.internal.enterprise.GradleEnterprisePluginService;
import org.gradle.internal.enterprise.GradleEnterprisePluginServiceFactory;
import org.gradle.internal.enterprise.GradleEnterprisePluginServiceRef;

public final class PluginServiceWiring {

    private static final String multiWiringName = "gradleEnterpriseMultiWiring";
    /**
     * The type token is what getByType matches in the lookup branch; the name is used only when
     * the extension is added.
     */
    private static final TypeOf<Function<GradleEnterprisePluginServiceFactory, GradleEnterprisePluginServiceRef>> wiringType =
        new TypeOf<Function<GradleEnterprisePluginServiceFactory, GradleEnterprisePluginServiceRef>>() {
        };

    public static PluginRegistration wire(
        BuildAgentToolVersion buildAgentToolVersion,
        GradleServices gradleServices,
        ExtensionContainer settingsExtensions,
        boolean isFirstApplication,
        PluginServiceFactory pluginServiceFactory
    ) {
        // Wraps the plugin's factory in Gradle's factory interface; the first branch captures it
        // in the function, the else branch passes it to the earlier application's function.
        GradleEnterprisePluginServiceFactory gradleEnterprisePluginServiceFactory = new PluginServiceFactoryAdapter(pluginServiceFactory);

        if (isFirstApplication) {
            ServiceRefCell pluginServiceRef = new ServiceRefCell();

            settingsExtensions.add(wiringType, multiWiringName, (Function<GradleEnterprisePluginServiceFactory, GradleEnterprisePluginServiceRef>) secondApplicationPluginServiceFactory -> {
                // The check-in service is fetched only when the function is called, not when it is
                // registered.
                GradleEnterprisePluginCheckInService checkInService = gradleServices.get(GradleEnterprisePluginCheckInService.class);
                // The agent version is supplied lazily through a method reference, and the bridge
                // combines this application's factory with the one the caller passed in.
                GradleEnterprisePluginCheckInResult result = checkInService.checkIn(buildAgentToolVersion.agentVersion::asString, new ServiceFactoryBridge(
                    gradleEnterprisePluginServiceFactory,
                    secondApplicationPluginServiceFactory
                ));
                String unsupportedMessage = result.getUnsupportedMessage();
                // A non-null unsupported message throws out of the function into the caller's
                // apply, and the cell is then never set.
                if (unsupportedMessage != null) {
                    throw new IllegalStateException("Unsupported plugin: " + unsupportedMessage);
                }
                GradleEnterprisePluginServiceRef multiPluginServiceRef = result.getPluginServiceRef();

                // The cell is filled before the function returns, so the first application's
                // registration can resolve its service once the other application has finished its
                // call.
                pluginServiceRef.set(new PluginServiceFromMulti(multiPluginServiceRef));

                return new MultiServiceRef(multiPluginServiceRef);
            });

            // the second application calls the registered function, which sets pluginServiceRef
            return PluginRegistration.of(pluginServiceRef);
        } else {
            // getByType fails when no earlier application added an extension of this type.
            GradleEnterprisePluginServiceRef pluginServiceRef = settingsExtensions.getByType(wiringType).apply(gradleEnterprisePluginServiceFactory);
            return PluginRegistration.of(new SingleServiceAdapter(pluginServiceRef));
        }
    }

    private PluginServiceWiring() {
    }

    /**
     * Unwraps the check-in ref's object as a MultiWiringResult, then its pluginServiceHolder as a
     * PluginServiceHolder; a different object type fails with ClassCastException.
     */
    private static final class PluginServiceFromMulti implements PluginServiceSupplier {

        private final GradleEnterprisePluginServiceRef multiRef;

        private PluginServiceFromMulti(GradleEnterprisePluginServiceRef multiPluginServiceRef) {
            this.multiRef = multiPluginServiceRef;
        }

        @Override
        public PluginService get() {
            return ((PluginServiceHolder) ((MultiWiringResult) multiRef.get()).pluginServiceHolder).service;
        }

    }

    /**
     * Gives the calling application the pluginService field of the same MultiWiringResult the
     * first application reads its holder from.
     */
    private static final class MultiServiceRef implements GradleEnterprisePluginServiceRef {

        private final GradleEnterprisePluginServiceRef multiRef;

        private MultiServiceRef(GradleEnterprisePluginServiceRef multiPluginServiceRef) {
            this.multiRef = multiPluginServiceRef;
        }

        @Override
        public GradleEnterprisePluginService get() {
            return ((MultiWiringResult) multiRef.get()).pluginService;
        }

    }

    /**
     * Casts the ref's object to PluginServiceHolder. When the ref comes from the registered
     * function, that object is the MultiWiringResult's pluginService field.
     */
    private static final class SingleServiceAdapter implements PluginServiceSupplier {
        private final GradleEnterprisePluginServiceRef pluginServiceRef;

        SingleServiceAdapter(GradleEnterprisePluginServiceRef pluginServiceRef) {
            this.pluginServiceRef = pluginServiceRef;
        }

        @Override
        public PluginService get() {
            return ((PluginServiceHolder) pluginServiceRef.get()).service;
        }
    }

}
