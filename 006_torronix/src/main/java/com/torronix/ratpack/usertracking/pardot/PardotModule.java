/*
 * Registers three Pardot features that share one PardotConfig bound from "/pardot", each with its
 * own enable rule, and provides CookieLinker and FormHandler singletons. Each provider checks its
 * feature once. When the feature is enabled it returns the real Pardot client; otherwise it
 * returns the interface's NOOP. Callers therefore inject either interface without checking config
 * themselves.
 */
package com.torronix.ratpack.usertracking.pardot;

import com.google.common.base.Strings;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.appmeta.mode.Visibility;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.json.DependencyModule;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.feature.FeatureModule;
import com.torronix.ratpack.http.client.HttpClientModule;

public final class PardotModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new FeatureModule());
        install(new ConfigModule());
        install(new HttpClientModule());
        install(new DependencyModule());

        ConfigBinder.bindConfigPath(binder(), "/pardot", PardotConfig.class);

        // Page tracking is on only when both the account id and the campaign id are non-empty.
        ConfigurableFeature.of(PardotTrackingFeature.class, binder(), s -> s
            .visibility(Visibility.PRIVATE)
            .configurable()
            .enabledWhen(c -> !Strings.isNullOrEmpty(c.trackingAccountId) && !Strings.isNullOrEmpty(c.trackingCampaignId))
        );

        // Cookie linking needs the same two tracking ids plus a cookie linking base URL. If any of
        // the three is null or empty, the feature stays off.
        ConfigurableFeature.of(PardotCookieLinkingFeature.class, binder(), s -> s
            .visibility(Visibility.PRIVATE)
            .configurable()
            .enabledWhen(c -> !Strings.isNullOrEmpty(c.trackingAccountId) && !Strings.isNullOrEmpty(c.trackingCampaignId) && !Strings.isNullOrEmpty(c.cookieLinkingBaseUrl))
        );

        // Form handling depends only on the form handler base URL, regardless of whether the
        // tracking ids are set.
        ConfigurableFeature.of(PardotFormHandlerFeature.class, binder(), s -> s
            .visibility(Visibility.PRIVATE)
            .configurable()
            .enabledWhen(c -> !Strings.isNullOrEmpty(c.formHandlerBaseUrl)));

        bind(PardotTrackingSnippet.class);
    }

    @Provides
    @Singleton
    CookieLinker provideCookieLinker(PardotCookieLinkingFeature pardotCookieLinkingFeature, Injector injector) {
        // The real linker is fetched through the Injector only in the enabled branch.
        // PardotCookieLinker, and its parsing of cookieLinkingBaseUrl, is therefore never
        // constructed while the feature is off.
        return pardotCookieLinkingFeature.isEnabled() ? injector.getInstance(PardotCookieLinker.class) : CookieLinker.NOOP;
    }

    @Provides
    @Singleton
    FormHandler provideFormHandler(PardotFormHandlerFeature pardotFormHandlerFeature, Injector injector) {
        // The same reasoning applies here: PardotFormHandler and its parsing of formHandlerBaseUrl
        // are constructed only when form handling is enabled.
        return pardotFormHandlerFeature.isEnabled() ? injector.getInstance(PardotFormHandler.class) : FormHandler.NOOP;
    }
}
