package com.torronix.scan.model.event.script;

/**
 * Values of this field, as the serializers use them.
 */
public enum ScriptType {
    SCRIPT
}
