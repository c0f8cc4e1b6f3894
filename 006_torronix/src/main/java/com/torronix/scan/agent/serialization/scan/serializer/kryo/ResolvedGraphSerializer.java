/*
 * Serializes the version 2.0 event carrying configuration resolution data, whose eight list fields
 * map to header bits 0 through 7. writeEventStrings writes the header and then, in bit order, each
 * marked list as a count followed by its elements. A per-type codec encodes each element.
 * readEventFrom reads the header and rebuilds the lists in the same order, and leaves skipped
 * lists as immutable empty lists. Five of the element kinds receive the string table; components,
 * dependencies and failure ids are written without it.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResolvedGraphSerializer extends BaseEventSerializer {

    /**
     * Count first, then each identity through ComponentIdentityCodec with the table, matching the
     * readList call under bit 0.
     */
    private static void writeIdentities(List<? extends com.torronix.scan.eventmodel.dependencies.ComponentIdentity> values, ScanOutput output, Map<String, Integer> stringTable) {
        SerializationHelper.writeInt(values.size(), output);
        for (com.torronix.scan.eventmodel.dependencies.ComponentIdentity value : values) {
            ComponentIdentityCodec.write(value, output, stringTable);
        }
    }

    /**
     * Components use IntSelectionCodec, which is given no string table on either side.
     */
    private static void writeComponents(List<? extends com.torronix.scan.eventmodel.dependencies.Component_3_0> values, ScanOutput output) {
        SerializationHelper.writeInt(values.size(), output);
        for (com.torronix.scan.eventmodel.dependencies.Component_3_0 value : values) {
            IntSelectionCodec.write(value, output);
        }
    }

    /**
     * Dependencies go through IntListEventCodec, also without the table, and are read back under
     * bit 2.
     */
    private static void writeDependencies(List<? extends com.torronix.scan.eventmodel.dependencies.ComponentDependency_3_0> values, ScanOutput output) {
        SerializationHelper.writeInt(values.size(), output);
        for (com.torronix.scan.eventmodel.dependencies.ComponentDependency_3_0 value : values) {
            IntListEventCodec.write(value, output);
        }
    }

    /**
     * Failure ids are raw longs: the count, then each id in list order.
     */
    private static void writeFailureIds(List<? extends Long> values, ScanOutput output) {
        SerializationHelper.writeInt(values.size(), output);
        for (Long value : values) {
            SerializationHelper.writeLong(value, output);
        }
    }

    /**
     * MessageCodec encodes each descriptor with the table, and the reader calls MessageCodec.read
     * under bit 4.
     */
    private static void writeSelectionDescriptors(List<? extends com.torronix.scan.eventmodel.dependencies.ComponentSelectionDescriptor_1_0> values, ScanOutput output, Map<String, Integer> stringTable) {
        SerializationHelper.writeInt(values.size(), output);
        for (com.torronix.scan.eventmodel.dependencies.ComponentSelectionDescriptor_1_0 value : values) {
            MessageCodec.write(value, output, stringTable);
        }
    }

    /**
     * AttributeCodec encodes each attribute with the table, and the reader decodes them under bit
     * 5.
     */
    private static void writeAttributes(List<? extends com.torronix.scan.eventmodel.dependencies.Attribute_1_0> values, ScanOutput output, Map<String, Integer> stringTable) {
        SerializationHelper.writeInt(values.size(), output);
        for (com.torronix.scan.eventmodel.dependencies.Attribute_1_0 value : values) {
            AttributeCodec.write(value, output, stringTable);
        }
    }

    /**
     * Capabilities are written with ModuleIdSerializer.writeModuleId and read with readModuleId
     * under bit 6, so any change to that layout also changes this event's bytes.
     */
    private static void writeCapabilities(List<? extends com.torronix.scan.eventmodel.dependencies.Capability_1_0> values, ScanOutput output, Map<String, Integer> stringTable) {
        SerializationHelper.writeInt(values.size(), output);
        for (com.torronix.scan.eventmodel.dependencies.Capability_1_0 value : values) {
            ModuleIdSerializer.writeModuleId(value, output, stringTable);
        }
    }

    /**
     * VariantCodec encodes each variant with the table, and the reader decodes them under bit 7,
     * the last field in both orders.
     */
    private static void writeVariants(List<? extends com.torronix.scan.eventmodel.dependencies.Variant_2_0> values, ScanOutput output, Map<String, Integer> stringTable) {
        SerializationHelper.writeInt(values.size(), output);
        for (com.torronix.scan.eventmodel.dependencies.Variant_2_0 value : values) {
            VariantCodec.write(value, output, stringTable);
        }
    }

    /**
     * Uses a fresh table for each event, so string indexes never carry over between events written
     * separately.
     */
    public void writeEvent(com.torronix.scan.eventmodel.ConfigurationResolutionData_2_0 event, ScanOutput output) {
        writeEventStrings(event, output, new HashMap<String, Integer>());
    }

    public static void writeEventStrings(com.torronix.scan.eventmodel.ConfigurationResolutionData_2_0 event, ScanOutput output, Map<String, Integer> stringTable) {
        // one header bit per field; a field's body is written only when its bit says so
        short head = BitPacker.packBits(
                SerializationHelper.isNonEmpty(event.identities),
                SerializationHelper.isNonEmpty(event.components),
                SerializationHelper.isNonEmpty(event.dependencies),
                SerializationHelper.isNonEmpty(event.failureIds),
                SerializationHelper.isNonEmpty(event.selectionDescriptors),
                SerializationHelper.isNonEmpty(event.attributes),
                SerializationHelper.isNonEmpty(event.capabilities),
                SerializationHelper.isNonEmpty(event.variants)
        );
        head = SerializationHelper.writeByte(head, output);
        // Bodies follow in bit order 0 to 7 with no field tags in the stream; readEventFrom
        // depends on exactly this order.
        if( BitPacker.isBitClear(head, 0) ) {
            writeIdentities(event.identities, output, stringTable);
        }
        if( BitPacker.isBitClear(head, 1) ) {
            // No table is passed for this field, and the reader likewise calls
            // IntSelectionCodec.read without one.
            writeComponents(event.components, output);
        }
        if( BitPacker.isBitClear(head, 2) ) {
            writeDependencies(event.dependencies, output);
        }
        if( BitPacker.isBitClear(head, 3) ) {
            writeFailureIds(event.failureIds, output);
        }
        if( BitPacker.isBitClear(head, 4) ) {
            writeSelectionDescriptors(event.selectionDescriptors, output, stringTable);
        }
        if( BitPacker.isBitClear(head, 5) ) {
            writeAttributes(event.attributes, output, stringTable);
        }
        if( BitPacker.isBitClear(head, 6) ) {
            writeCapabilities(event.capabilities, output, stringTable);
        }
        if( BitPacker.isBitClear(head, 7) ) {
            writeVariants(event.variants, output, stringTable);
        }
    }

    public static com.torronix.scan.eventmodel.ConfigurationResolutionData_2_0 readEventFrom(ScanInput input, final List<String> stringTable) {
        short head = ValueReader.readByte(input);
        // Each readList lambda reads one element, and every string-bearing codec receives the same
        // list, so their indexes resolve against one table.
        final List<com.torronix.scan.eventmodel.dependencies.ComponentIdentity> identities = BitPacker.isBitClear(head, 0) ? ValueReader.readList(() -> ComponentIdentityCodec.read(input, stringTable), input) : Collections.<com.torronix.scan.eventmodel.dependencies.ComponentIdentity>emptyList();
        final List<com.torronix.scan.eventmodel.dependencies.Component_3_0> components = BitPacker.isBitClear(head, 1) ? ValueReader.readList(() -> IntSelectionCodec.read(input), input) : Collections.<com.torronix.scan.eventmodel.dependencies.Component_3_0>emptyList();
        final List<com.torronix.scan.eventmodel.dependencies.ComponentDependency_3_0> dependencies = BitPacker.isBitClear(head, 2) ? ValueReader.readList(() -> IntListEventCodec.read(input), input) : Collections.<com.torronix.scan.eventmodel.dependencies.ComponentDependency_3_0>emptyList();
        // Failure ids need no codec, because each element is a single long.
        final List<Long> failureIds = BitPacker.isBitClear(head, 3) ? ValueReader.readList(() -> ValueReader.readLong(input), input) : Collections.<Long>emptyList();
        final List<com.torronix.scan.eventmodel.dependencies.ComponentSelectionDescriptor_1_0> selectionDescriptors = BitPacker.isBitClear(head, 4) ? ValueReader.readList(() -> MessageCodec.read(input, stringTable), input) : Collections.<com.torronix.scan.eventmodel.dependencies.ComponentSelectionDescriptor_1_0>emptyList();
        final List<com.torronix.scan.eventmodel.dependencies.Attribute_1_0> attributes = BitPacker.isBitClear(head, 5) ? ValueReader.readList(() -> AttributeCodec.read(input, stringTable), input) : Collections.<com.torronix.scan.eventmodel.dependencies.Attribute_1_0>emptyList();
        final List<com.torronix.scan.eventmodel.dependencies.Capability_1_0> capabilities = BitPacker.isBitClear(head, 6) ? ValueReader.readList(() -> ModuleIdSerializer.readModuleId(input, stringTable), input) : Collections.<com.torronix.scan.eventmodel.dependencies.Capability_1_0>emptyList();
        final List<com.torronix.scan.eventmodel.dependencies.Variant_2_0> variants = BitPacker.isBitClear(head, 7) ? ValueReader.readList(() -> VariantCodec.read(input, stringTable), input) : Collections.<com.torronix.scan.eventmodel.dependencies.Variant_2_0>emptyList();
        return new com.torronix.scan.eventmodel.ConfigurationResolutionData_2_0(
                identities,
                components,
                dependencies,
                failureIds,
                selectionDescriptors,
                attributes,
                capabilities,
                variants
        );
    }

    @Override
    public void write(Object data, ScanOutput output) {
        // The cast throws ClassCastException when data is any other event type.
        writeEvent((com.torronix.scan.eventmodel.ConfigurationResolutionData_2_0) data, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readEvent(input);
    }

    public com.torronix.scan.eventmodel.ConfigurationResolutionData_2_0 readEvent(ScanInput input) {
        // Starts with an empty reader table, the counterpart of the fresh HashMap in writeEvent.
        return readEventFrom(input, new ArrayList<String>());
    }

}
