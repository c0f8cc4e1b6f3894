package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data type of a chain in HierarchyRegistry; no serializer reads or writes it, so it holds no data.
 */
public final class ProvenanceEvent implements Reportable {
}
