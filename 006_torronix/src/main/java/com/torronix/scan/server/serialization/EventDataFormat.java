/*
 * Encodings for single event payloads, chosen per Format.
 */
package com.torronix.scan.server.serialization;

public enum EventDataFormat {
    JSON,
    KRYO,
}
