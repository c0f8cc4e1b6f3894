/*
 * Creates tokens with a fresh unique id that expire at the clock's current instant plus the
 * configured ttl, so a one hour ttl at 10:00 gives expiry 11:00.
 */
package com.torronix.ratpack.csrf;

import java.time.Clock;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.torronix.ratpack.uniqueid.UniqueId;

@Singleton
final class CsrfTokenGenerator {

    private final Clock clock;
    private final CsrfConfig config;

    @Inject
    CsrfTokenGenerator(Clock clock, CsrfConfig config) {
        this.clock = clock;
        this.config = config;
    }

    CsrfToken newToken() {
        return new CsrfToken(UniqueId.generateAlt(), clock.instant().plus(config.ttl));
    }
}
