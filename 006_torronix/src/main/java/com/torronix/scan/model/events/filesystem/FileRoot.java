package com.torronix.scan.model.events.filesystem;

/**
 * Values of this field, as the serializers use them.
 */
public enum FileRoot {
    WORKSPACE
}
