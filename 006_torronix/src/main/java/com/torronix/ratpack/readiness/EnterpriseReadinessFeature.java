/*
 * Declares the readiness feature and its JSON-bound configuration. The readiness service, handler
 * and health check read this configuration through the feature's conf() and isEnabled().
 */
package com.torronix.ratpack.readiness;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.MoreObjects;
import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepNameAndProperties;
import com.torronix.ratpack.feature.ConfigurableFeature;

import java.net.URI;
import java.time.Duration;

@KeepName
public interface EnterpriseReadinessFeature extends ConfigurableFeature<EnterpriseReadinessFeature.Config> {

    @KeepNameAndProperties
    final class Config {

        final Duration checkFrequency;
        @Nullable final URI readyUri;
        final boolean ignoreSsl;

        @JsonCreator
        public Config(Duration checkFrequency, @Nullable URI readyUri, Boolean ignoreSsl) {
            this.checkFrequency = MoreObjects.firstNonNull(checkFrequency, Duration.ofSeconds(3));
            this.readyUri = readyUri;
            this.ignoreSsl = MoreObjects.firstNonNull(ignoreSsl, false);
        }
    }
}
