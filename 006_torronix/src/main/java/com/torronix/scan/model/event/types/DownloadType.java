package com.torronix.scan.model.event.types;

/**
 * Values of this field, as the serializers use them.
 */
public enum DownloadType {
    READ
}
