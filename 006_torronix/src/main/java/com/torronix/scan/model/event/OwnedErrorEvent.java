package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data type of a chain in HierarchyRegistry, holding no data. Its kryo serializer (OUTPUT_LOG_EVENT_1_1) is out
 * of the build (see KryoEventDataSerializerRegistryGradle); earlier versions read eventmodel classes.
 */
public final class OwnedErrorEvent implements Reportable {
}
