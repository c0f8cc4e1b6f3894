package com.torronix.ratpack.http.localhost;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepNameAndProperties;
import com.torronix.ratpack.feature.ConfigurableFeature;

import java.nio.file.Path;

/**
 * Detects requests that come from the local host.
 * <p>
 * If a token path is configured, local requests must also send the token written to that file.
 */
@KeepName
public interface LocalHostConnectionDetectionFeature extends ConfigurableFeature<LocalHostConnectionDetectionFeature.Config> {

    /**
     * Local requests must send the contents of the token file in this header when tokenPath is
     * set.
     */
    String TOKEN_HEADER = "X-Local-Token";

    @KeepNameAndProperties
    class Config {

        /**
         * When null, no token is checked, and any loopback request counts as local.
         */
        @Nullable
        final Path tokenPath;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        public Config(@Nullable Path tokenPath) {
            this.tokenPath = tokenPath;
        }

    }

}
