/*
 * Wires CSP support: binds ContentSecurityPolicyConfig from the /csp config node, binds the report
 * handler and header builder, and declares the CSP feature public and togglable.
 */
package com.torronix.ratpack.csp;

import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.appmeta.mode.Visibility;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.feature.FeatureModule;

public final class ContentSecurityPolicyModule extends ApplicationModule {
    @Override
    protected void configure() {
        install(new FeatureModule());
        install(new ConfigModule());
        ConfigBinder.bindConfigPath(binder(), "/csp", ContentSecurityPolicyConfig.class);

        bind(CspReportHandler.class);
        bind(ContentSecurityPolicyHeaders.class);

        // Both predicates return true whatever registry or mode they get.
        ConfigurableFeature.of(ContentSecurityPolicyFeature.class, binder(), spec -> spec
            .visibility(Visibility.PUBLIC)
            .togglable()
            .enabledWhen(registry -> true)
            .availableIn(mode -> true));
    }
}
