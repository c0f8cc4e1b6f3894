/*
 * Binds Segment config from "/segment", registers SegmentTracker and the Segment feature, and
 * provides the sender and snippet provider singletons. The feature is enabled only when the write
 * key is non-empty. When it is off, the sender is a lambda returning a no-op operation and the
 * snippet provider is NOOP, so tracking calls still run but send nothing.
 */
package com.torronix.ratpack.usertracking.segment;

import com.google.common.base.Strings;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.feature.FeatureModule;

import ratpack.exec.Operation;

public final class SegmentModule extends ApplicationModule {
    @Override
    protected void configure() {
        install(new FeatureModule());
        install(new ConfigModule());

        ConfigBinder.bindConfigPath(binder(), "/segment", SegmentFeature.SegmentConfig.class);

        bind(SegmentTracker.class);

        ConfigurableFeature.of(SegmentFeature.class, binder(), s -> s.defaultVisibility()
                .configurable().enabledWhen(c -> !Strings.isNullOrEmpty(c.writeKey))
                .done());
    }

    @Provides
    @Singleton
    SegmentSender provideSender(SegmentFeature segmentFeature, Provider<SegmentHttpSender> httpProvider) {
        // A Provider is used so that SegmentHttpSender, with its throttle and endpoint parsing, is
        // built only when the feature is enabled.
        return segmentFeature.isEnabled() ? httpProvider.get() : m -> Operation.noop();
    }

    @Provides
    @Singleton
    SegmentSnippetProvider provideSnippetProvider(SegmentFeature segmentFeature, Provider<DefaultSegmentSnippetProvider> defaultProvider) {
        return segmentFeature.isEnabled() ? defaultProvider.get() : SegmentSnippetProvider.NOOP;
    }
}
