package com.torronix.scan.model.buildevent.project;

/**
 * Values of this field, as the serializers use them.
 */
public enum BuildOutcome {
    SKIPPED
}
