/*
 * Mirrors ScanEnablementSetting but treats UNSPECIFIED as enabled, so only the two DISABLED
 * constants report false.
 */
package com.torronix.scan.plugin.internal.session.config;

public enum ScanEnablementState {
    UNSPECIFIED(true),
    ENABLED_BY_API(true),
    DISABLED_BY_API(false),
    ENABLED_BY_ENV(true),
    DISABLED_BY_ENV(false);

    public final boolean enabled;

    ScanEnablementState(boolean enabled) {
        this.enabled = enabled;
    }
}
