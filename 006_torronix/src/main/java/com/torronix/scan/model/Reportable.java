package com.torronix.scan.model;

import com.torronix.scan.eventmodel.EventData;

/**
 * Marker for reportable model types.
 */
public interface Reportable extends EventData {
}
