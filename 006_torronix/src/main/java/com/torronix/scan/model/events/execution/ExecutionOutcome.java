package com.torronix.scan.model.events.execution;

/**
 * Values of this field, as the serializers use them.
 */
public enum ExecutionOutcome {
    INCOMPLETE,
    CANCELLED,
    SKIPPED
}
