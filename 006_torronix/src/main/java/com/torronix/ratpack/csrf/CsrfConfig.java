package com.torronix.ratpack.csrf;

import com.torronix.obfuscation.KeepNameAndProperties;

import java.time.Duration;

/**
 * Config at "/csrf".
 */
@KeepNameAndProperties
public final class CsrfConfig {

    /**
     * How long a token stays valid after it is issued.
     */
    public Duration ttl = Duration.ofHours(12);
}
