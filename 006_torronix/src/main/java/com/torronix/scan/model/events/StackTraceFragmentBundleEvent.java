package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data type of a chain in HierarchyRegistry; no serializer reads or writes it, so it holds no data.
 * The kryo serializer of this version reads and writes eventmodel.DeprecatedUsageTraceData_1_1.
 */
public final class StackTraceFragmentBundleEvent implements Reportable {
}
