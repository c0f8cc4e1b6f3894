/*
 * Registers LocalHostConnectionDetectionFeature for setups without a token file: the config
 * condition requires a null tokenPath, the context condition a non-DEV environment, and DEV is
 * passed as the feature's environment list.
 */
package com.torronix.ratpack.http.localhost;

import com.google.inject.AbstractModule;
import com.torronix.ratpack.appmeta.mode.Environment;
import com.torronix.ratpack.feature.ConfigurableFeature;

public final class LocalHostFeatureModule extends AbstractModule {

    @Override
    protected void configure() {
        ConfigurableFeature.of(
            LocalHostConnectionDetectionFeature.class,
            binder(),
            s -> s
                .configCondition(c -> c.tokenPath == null)
                .contextCondition(ctx -> ctx.getMetadata().environment != Environment.DEV)
                .environments(new Environment[]{Environment.DEV})
        );
    }

}
