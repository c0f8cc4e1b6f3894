package com.torronix.scan.eventmodel;

/**
 * Marker for the payload of a scan event.
 */
public interface EventData {
}
