package com.torronix.scan.eventmodel.build.participant;

/**
 * Values of this field, as the serializers use them.
 */
public enum ParticipantType {
    SCRIPT
}
