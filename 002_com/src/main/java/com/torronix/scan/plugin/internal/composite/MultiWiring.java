/*
 * Lets the plugin be applied twice in one build while doing a single check-in. The first
 * application stores a function as a settings extension and returns a supplier that is still
 * empty; the second looks that function up and calls it with its own factory. The function checks
 * in a composite of both factories, fills the first application's supplier with the primary half
 * of the shared service and returns the secondary half to the second application. Until then the
 * first application's supplier reports itself unavailable.
 */
package com.torronix.scan.plugin.internal.composite;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.plugin.internal.BuildServices;
import com.torronix.scan.plugin.internal.service.PluginService;
import com.torronix.scan.plugin.internal.service.PluginServiceFactory;
import com.torronix.scan.plugin.internal.service.PluginServiceFactoryAdapter;
import com.torronix.scan.plugin.internal.service.PluginServiceSupplier;
import com.torronix.scan.plugin.internal.setup.PluginSetupResult;

import java.util.function.Function;

import org.gradle.api.plugins.ExtensionContainer;
import org.gradle.api.reflect.TypeOf;
import org.gradle.internal.enterprise.GradleEnterprisePluginCheckInResult;
import org.gradle.internal.enterprise.GradleEnterprisePluginCheckInService;
import org.gradle.internal.enterprise.GradleEnterprisePluginService;
import org.gradle.internal.enterprise.GradleEnterprisePluginServiceFactory;
import org.gradle.internal.enterprise.GradleEnterprisePluginServiceRef;

public final class MultiWiring {

    private static final String WIRING_NAME = "gradleEnterpriseMultiWiring";

    /**
     * The second application finds the extension by this generic type alone, so both applications
     * must use this exact type token; the name only labels the registration.
     */
    private static final TypeOf<Function<GradleEnterprisePluginServiceFactory, GradleEnterprisePluginServiceRef>> WIRING_TYPE =
            new TypeOf<Function<GradleEnterprisePluginServiceFactory, GradleEnterprisePluginServiceRef>>() {};

    public static PluginSetupResult create(
            BuildAgentToolVersion buildAgentToolVersion,
            BuildServices gradleServices,
            ExtensionContainer settingsExtensions,
            boolean isFirstApplication,
            PluginServiceFactory pluginServiceFactory
    ) {
        // Adapts this application's service factory to the platform's factory interface.
        GradleEnterprisePluginServiceFactory gradleEnterprisePluginServiceFactory = new PluginServiceFactoryAdapter(pluginServiceFactory);

        if (isFirstApplication) {
            LazyServiceRef pluginServiceRef = new LazyServiceRef();

            // The lambda runs only when a later application calls it, so the check-in service
            // lookup and the check-in itself happen at that point, not during the first
            // application.
            settingsExtensions.add(
                    WIRING_TYPE,
                    WIRING_NAME,
                    (secondApplicationPluginServiceFactory) -> {
                        GradleEnterprisePluginCheckInService checkInService = gradleServices.get(GradleEnterprisePluginCheckInService.class);

                        // The version is passed as a method reference, and the composite makes
                        // this first application's factory the primary and the caller's factory
                        // the secondary.
                        GradleEnterprisePluginCheckInResult result = checkInService.checkIn(
                                buildAgentToolVersion.agentVersion::asString,
                                new CompositePluginServiceFactory(gradleEnterprisePluginServiceFactory, secondApplicationPluginServiceFactory)
                        );

                        String unsupportedMessage = result.getUnsupportedMessage();
                        // A non-null unsupported message aborts the wiring before the lazy
                        // reference is filled, so the first application's supplier stays
                        // unavailable.
                        if (unsupportedMessage != null) {
                            throw new IllegalStateException("Unsupported plugin: " + unsupportedMessage);
                        }

                        GradleEnterprisePluginServiceRef multiPluginServiceRef = result.getPluginServiceRef();
                        // Both halves wrap the same shared reference and resolve it again on each
                        // get, each picking its own side of the composite.
                        pluginServiceRef.setDelegate(new PrimaryServiceSupplier(multiPluginServiceRef));
                        return new SecondaryServiceRef(multiPluginServiceRef);
                    }
            );

            // Reported as supported even though the reference is still empty at this point.
            return PluginSetupResult.supported(pluginServiceRef);

        } else {
            // Requires that an earlier application registered the extension, since getByType fails
            // when none exists.
            GradleEnterprisePluginServiceRef pluginServiceRef = settingsExtensions.getByType(WIRING_TYPE).apply(gradleEnterprisePluginServiceFactory);
            return PluginSetupResult.supported(new SingleServiceSupplier(pluginServiceRef));
        }
    }

    private MultiWiring() {
    }

    private static final class PrimaryServiceSupplier implements PluginServiceSupplier {

        private final GradleEnterprisePluginServiceRef ref;

        private PrimaryServiceSupplier(GradleEnterprisePluginServiceRef multiPluginServiceRef) {
            this.ref = multiPluginServiceRef;
        }

        @Override
        public PluginService get() {
            // Requires the shared service to be a CompositePluginService whose primary is a
            // PluginService. Anything else fails with ClassCastException.
            return (PluginService) ((CompositePluginService) ref.get()).primary;
        }

    }

    private static final class SecondaryServiceRef implements GradleEnterprisePluginServiceRef {

        private final GradleEnterprisePluginServiceRef ref;

        private SecondaryServiceRef(GradleEnterprisePluginServiceRef multiPluginServiceRef) {
            this.ref = multiPluginServiceRef;
        }

        @Override
        public GradleEnterprisePluginService get() {
            return ((CompositePluginService) ref.get()).secondary;
        }

    }

    private static final class SingleServiceSupplier implements PluginServiceSupplier {

        private final GradleEnterprisePluginServiceRef ref;

        SingleServiceSupplier(GradleEnterprisePluginServiceRef pluginServiceRef) {
            this.ref = pluginServiceRef;
        }

        @Override
        public PluginService get() {
            // Here ref resolves to the secondary half, which must be a PluginService.
            return (PluginService) ref.get();
        }

    }

}
