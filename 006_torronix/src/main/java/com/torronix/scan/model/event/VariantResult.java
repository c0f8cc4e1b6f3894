package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data type of a chain in HierarchyRegistry; no serializer reads or writes it, so it holds no data.
 * The kryo serializer of this version reads and writes eventmodel.ConfigurationResolutionData_1_3.
 */
public final class VariantResult implements Reportable {
}
