/*
 * Binds the Mandrill sender feature to the /mandrill config path and installs the config and
 * feature modules it relies on. The feature is marked private, tied to the development
 * environment, and conditioned on a non-empty API key.
 */
package com.torronix.ratpack.email;

import com.google.common.base.Strings;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.appmeta.mode.Environment;
import com.torronix.ratpack.appmeta.mode.Visibility;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.feature.FeatureModule;

import java.util.function.Predicate;

public final class MandrillEmailModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new ConfigModule());
        install(new FeatureModule());
        ConfigurableFeature.ofBinding(MandrillEmailSenderFeature.class, binder(), "/mandrill",
            s -> s.visibility(Visibility.PRIVATE).environments(Environment.DEV).when((Predicate<MandrillConfig>) config -> !Strings.isNullOrEmpty(config.getApiKey())));
    }
}
