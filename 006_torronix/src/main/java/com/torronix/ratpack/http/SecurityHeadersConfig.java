/*
 * Holds the security-header settings bound from configuration. An absent or null
 * addStrictTransportSecurity becomes false, so HSTS is added only when the setting is explicitly
 * true.
 */
package com.torronix.ratpack.http;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.MoreObjects;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;

@KeepName
@KeepProperties
public final class SecurityHeadersConfig {
    final boolean addStrictTransportSecurity;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public SecurityHeadersConfig(Boolean addStrictTransportSecurity) {
        this.addStrictTransportSecurity = MoreObjects.firstNonNull(addStrictTransportSecurity, false);
    }
}
