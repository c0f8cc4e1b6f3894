/*
 * Wires email sending into the injector. It installs the feature and config modules plus the
 * Mandrill module, binds SMTP settings from the /smtp config path, and provides one singleton
 * EmailSender chosen at startup. Mandrill wins when its feature is enabled, then SMTP, otherwise a
 * sender that does nothing.
 */
package com.torronix.ratpack.email;

import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.appmeta.mode.Environment;
import com.torronix.ratpack.appmeta.mode.Visibility;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.feature.FeatureModule;

import java.util.function.Predicate;

/**
 * A module to bootstrap the appropriate {@link EmailSender} based on configuration.
 */
public final class EmailModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new FeatureModule());
        install(new ConfigModule());

        install(new MandrillEmailModule());

        ConfigBinder.bindConfigPath(binder(), "/smtp", SmtpServerConfig.class);
        // The SMTP feature is restricted to production and public visibility and gated by
        // isPartiallyConfigured, so a config with neither server address nor credentials does not
        // satisfy it.
        ConfigurableFeature.of(SmtpEmailSenderFeature.class, binder(), s ->
            s.restrictTo(Environment.PROD, Visibility.PUBLIC).build().when((Predicate<SmtpServerConfig>) SmtpServerConfig::isPartiallyConfigured));
    }

    @Provides
    @Singleton
    static EmailSender provideEmailSender(MandrillEmailSenderFeature mandrillFeature, Provider<MandrillEmailSender> mailSender, SmtpEmailSenderFeature smtpFeature, Provider<SmtpEmailSender> smtpMailSender) {
        // Providers mean only the chosen sender is constructed; e.g. Mandrill disabled and SMTP
        // enabled yields an SmtpEmailSender.
        return mandrillFeature.isEnabled()
            ? mailSender.get()
            : smtpFeature.isEnabled()
            ? smtpMailSender.get()
            : new NoopEmailSender();
    }

}
