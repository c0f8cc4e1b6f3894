/*
 * Result of a publish attempt, telling validation failure apart from other failure.
 */
package com.torronix.scan.plugin.internal.publish;

public enum PublishOutcome {
    VALIDATION_FAILED,
    SUCCESSFUL,
    FAILED
}
