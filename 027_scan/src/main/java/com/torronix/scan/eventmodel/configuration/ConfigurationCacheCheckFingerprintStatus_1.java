package com.torronix.scan.eventmodel.configuration;

/**
 * The outcome of the configuration cache's fingerprint check. The order is not in the files: the
 * one taken is Gradle's own (NOT_FOUND, VALID, PARTIAL, INVALID), then UNKNOWN for a status this
 * format does not know.
 */
public enum ConfigurationCacheCheckFingerprintStatus_1 {
    NOT_FOUND,
    VALID,
    PARTIAL,
    INVALID,
    UNKNOWN
}
