/*
 * Builds the single ApplicationMode from the optional "/mode" section of the server config,
 * filling each missing field with a default.
 */
package com.torronix.ratpack.appmeta.mode;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.reflect.TypeToken;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.torronix.inject.ApplicationModule;

import java.util.Optional;

import ratpack.server.ServerConfig;

import static com.torronix.ratpack.appmeta.mode.Environment.DEV;
import static com.torronix.ratpack.appmeta.mode.Environment.PROD;
import static com.torronix.ratpack.appmeta.mode.Visibility.PRIVATE;
import static java.util.Optional.empty;

public final class ApplicationModeModule extends ApplicationModule {

    @Provides
    @Singleton
    ApplicationMode provideMode(ServerConfig serverConfig) {
        // If the section is absent, an all-empty ModeConfig is used, so every field falls through
        // to its default below.
        ModeConfig input = serverConfig
            .getAsConfigObject("/mode", new TypeToken<Optional<ModeConfig>>(){})
            .getObject()
            .orElse(new ModeConfig(empty(), empty(), empty()));

        Visibility audience = input.audience.orElse(PRIVATE);
        // Without an explicit env, the server's development flag picks it: development gives DEV,
        // otherwise PROD.
        Environment env = input.env.orElse(serverConfig.isDevelopment() ? DEV : PROD);
        // Unstable defaults to true only for DEV; for example, env PROD with no unstable setting
        // gives false.
        boolean unstable = input.unstable.orElse(env == DEV);

        return new ApplicationMode(audience, env, unstable);
    }

    static final class ModeConfig {
        private final Optional<Visibility> audience;
        private final Optional<Environment> env;
        private final Optional<Boolean> unstable;

        @JsonCreator
        ModeConfig(Optional<Visibility> audience, Optional<Environment> env, Optional<Boolean> unstable) {
            this.audience = audience;
            this.env = env;
            this.unstable = unstable;
        }
    }
}
