/*
 * Wires Intercom into dependency injection. It installs the feature and config modules, binds
 * IntercomFeature.Config from the "/intercom" configuration path, registers the feature with its
 * enable rule, and binds IntercomSnippet.
 */
package com.torronix.ratpack.usertracking.intercom;

import com.google.common.base.Strings;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.feature.FeatureModule;

public final class IntercomModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new FeatureModule());
        install(new ConfigModule());
        ConfigBinder.bindConfigPath(binder(), "/intercom", IntercomFeature.Config.class);

        // The feature counts as enabled only when the app id is neither null nor empty, so an
        // absent or blank app id leaves it off.
        ConfigurableFeature.of(IntercomFeature.class, binder(), s ->
            s.defaultVisibility().configurable().enabledWhen(c -> !Strings.isNullOrEmpty(c.getAppId())));
        bind(IntercomSnippet.class);
    }

}
