/*
 * Records where enablement was decided. enabled is true only for ENABLED_BY_API and
 * ENABLED_BY_ENV, so UNSPECIFIED means off.
 */
package com.torronix.scan.plugin.internal.session.config;

public enum ScanEnablementSetting {
    UNSPECIFIED(false),
    ENABLED_BY_API(true),
    DISABLED_BY_API(false),
    ENABLED_BY_ENV(true),
    DISABLED_BY_ENV(false);

    public final boolean enabled;

    ScanEnablementSetting(boolean enabled) {
        this.enabled = enabled;
    }
}
