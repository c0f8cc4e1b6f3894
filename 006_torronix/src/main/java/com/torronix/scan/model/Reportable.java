package com.torronix.scan.model;

/**
 * Marker for reportable model types.
 */
public interface Reportable {
}
