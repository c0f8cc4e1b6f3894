/*
 * Encodes and decodes a ConfigurationResolutionData_1_3 as a flag byte that gates eight sections,
 * one bit each. The sections are identities, components, dependencies, failure ids, selection
 * descriptors, attributes, capabilities and variants. Five of them use the shared string table:
 * identities, selection descriptors, attributes, capabilities and variants. So the encoder's map
 * and the decoder's list stay in step only while both handle the sections in the bit order 0 to 7.
 * Every keyed section is a count, then pairs of a long key and a value from a section-specific
 * codec, with keys taken from toSortedSet; the failure ids are a plain counted list of longs.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_3;
import com.torronix.scan.eventmodel.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_1;
import com.torronix.scan.eventmodel.dependencies.ComponentSelectionDescriptor_1_0;
import com.torronix.scan.eventmodel.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.dependencies.Variant_1_0;
import com.torronix.scan.eventmodel.dependencies.Component_2_2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a ConfigurationResolutionData_1_3 as one flag byte followed by up to eight sections, in
 * the order of bits 0 to 7.
 */
public class VariantResultSerializer extends BaseEventSerializer {

    /**
     * Decodes one event with a string list that starts empty; to share strings across events, call
     * the static overload with one list.
     */
    public ConfigurationResolutionData_1_3 readVariantResult(ScanInput in) {
        List<String> visitedStrings = new ArrayList<String>();
        return readVariantResult(in, visitedStrings);
    }

    /**
     * Writes with a string map that starts empty, matching the reader's empty list.
     */
    public void writeVariantResult(ConfigurationResolutionData_1_3 event, ScanOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeVariantResult(event, out, visitedStrings);
    }

    public static void writeVariantResult(ConfigurationResolutionData_1_3 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Eight emptiness checks fill the eight bits of one byte, so a section added to this
        // format would not fit in this flag byte; the value that writeByte returns is what every
        // test below reads.
        short flags = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonEmpty(event.identities), SerializationHelper.isNonEmpty(event.components), SerializationHelper.isNonEmpty(event.dependencies), SerializationHelper.isNonEmpty(event.failureIds), SerializationHelper.isNonEmpty(event.selectionDescriptors), SerializationHelper.isNonEmpty(event.attributes), SerializationHelper.isNonEmpty(event.capabilities), SerializationHelper.isNonEmpty(event.variants)), out);
        // Sections are written in bit order, which is also the order the reader uses; swapping two
        // of them would change which string-table entries each section refers to.
        if (BitPacker.isBitClear(flags, 0)) {
            writeIdentities(event.identities, out, visitedStrings);
        }
        if (BitPacker.isBitClear(flags, 1)) {
            // Both maps are declared in ConfigurationResolutionData_1_0; this version's constructor
            // takes Component_2_2 and ComponentDependency_2_1 values only.
            writeComponents((Map<Long, ? extends Component_2_2>) event.components, out);
        }
        if (BitPacker.isBitClear(flags, 2)) {
            writeDependencies((Map<Long, ? extends ComponentDependency_2_1>) event.dependencies, out);
        }
        if (BitPacker.isBitClear(flags, 3)) {
            writeFailureIds(event.failureIds, out);
        }
        if (BitPacker.isBitClear(flags, 4)) {
            writeSelectionDescriptors(event.selectionDescriptors, out, visitedStrings);
        }
        if (BitPacker.isBitClear(flags, 5)) {
            writeAttributes(event.attributes, out, visitedStrings);
        }
        if (BitPacker.isBitClear(flags, 6)) {
            writeCapabilities(event.capabilities, out, visitedStrings);
        }
        if (BitPacker.isBitClear(flags, 7)) {
            writeVariants(event.variants, out, visitedStrings);
        }
    }

    /**
     * The keys come from toSortedSet, so the output does not depend on the map's iteration order;
     * a map with two entries writes an int 2, then two pairs of a long key and an identity.
     */
    private static void writeIdentities(Map<? extends Long, ? extends ComponentIdentity> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            ComponentIdentityCodec.write(values.get(k), out, visitedStrings);
        }
    }

    /**
     * Components are encoded with LongSelectionCodec and no string table; the reader's components
     * lambda must use the same codec.
     */
    private static void writeComponents(Map<? extends Long, ? extends Component_2_2> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            LongSelectionCodec.write(values.get(k), out);
        }
    }

    /**
     * Dependencies use LongListEventCodec, unlike the earlier versions of this format, which use
     * IdEventCodec.
     */
    private static void writeDependencies(Map<? extends Long, ? extends ComponentDependency_2_1> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            LongListEventCodec.write(values.get(k), out);
        }
    }

    /**
     * The ids are written in list order, with duplicates kept and no sorting.
     */
    private static void writeFailureIds(List<? extends Long> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long value : values) {
            SerializationHelper.writeLong(value, out);
        }
    }

    /**
     * Each descriptor is written by MessageCodec through the shared string map, so its position
     * after the first four sections matters on the read side.
     */
    private static void writeSelectionDescriptors(Map<? extends Long, ? extends ComponentSelectionDescriptor_1_0> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            MessageCodec.write(values.get(k), out, visitedStrings);
        }
    }

    /**
     * Attribute values pass through the string map, so strings already seen in identities or
     * descriptors can be written as references.
     */
    private static void writeAttributes(Map<? extends Long, ? extends Attribute_1_0> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            AttributeCodec.write(values.get(k), out, visitedStrings);
        }
    }

    /**
     * Capabilities are written by ModuleIdSerializer.writeModuleId, and must be read back with
     * readModuleId and the same string list.
     */
    private static void writeCapabilities(Map<? extends Long, ? extends Capability_1_0> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            ModuleIdSerializer.writeModuleId(values.get(k), out, visitedStrings);
        }
    }

    /**
     * This is the last section, so its string references may point at entries added by any of the
     * earlier table-using sections.
     */
    private static void writeVariants(Map<? extends Long, ? extends Variant_1_0> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            ResolvedVariantCodec.write(values.get(k), out, visitedStrings);
        }
    }

    /**
     * Reads the flag byte once, then decodes the eight sections in bit order; sections the writer
     * skipped become immutable empty maps or lists rather than null.
     */
    public static ConfigurationResolutionData_1_3 readVariantResult(ScanInput in, final List<String> visitedStrings) {
        short flags = ValueReader.readByte(in);
        Map<Long, ComponentIdentity> identities = BitPacker.isBitClear(flags, 0) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> ComponentIdentityCodec.read(in, visitedStrings), in) : Collections.<Long, ComponentIdentity>emptyMap();
        Map<Long, Component_2_2> components = BitPacker.isBitClear(flags, 1) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> LongSelectionCodec.read(in), in) : Collections.<Long, Component_2_2>emptyMap();
        Map<Long, ComponentDependency_2_1> dependencies = BitPacker.isBitClear(flags, 2) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> LongListEventCodec.read(in), in) : Collections.<Long, ComponentDependency_2_1>emptyMap();
        // The failure ids use readList rather than readMap, because the writer sends bare longs
        // here with no keys.
        List<Long> failureIds = BitPacker.isBitClear(flags, 3) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : Collections.<Long>emptyList();
        Map<Long, ComponentSelectionDescriptor_1_0> selectionDescriptors = BitPacker.isBitClear(flags, 4) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> MessageCodec.read(in, visitedStrings), in) : Collections.<Long, ComponentSelectionDescriptor_1_0>emptyMap();
        Map<Long, Attribute_1_0> attributes = BitPacker.isBitClear(flags, 5) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> AttributeCodec.read(in, visitedStrings), in) : Collections.<Long, Attribute_1_0>emptyMap();
        // This must stay in step with writeCapabilities, which uses ModuleIdSerializer, not a
        // codec from this package.
        Map<Long, Capability_1_0> capabilities = BitPacker.isBitClear(flags, 6) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> ModuleIdSerializer.readModuleId(in, visitedStrings), in) : Collections.<Long, Capability_1_0>emptyMap();
        Map<Long, Variant_1_0> variants = BitPacker.isBitClear(flags, 7) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> ResolvedVariantCodec.read(in, visitedStrings), in) : Collections.<Long, Variant_1_0>emptyMap();
        // The constructor arguments follow the same order as the bits, which is also the order in
        // which the sections were decoded.
        return new ConfigurationResolutionData_1_3(identities, components, dependencies, failureIds, selectionDescriptors, attributes, capabilities, variants);
    }

    @Override
    public void writeObject(Object value, ScanOutput out) {
        // Throws ClassCastException for any value that is not a ConfigurationResolutionData_1_3,
        // before any byte is written.
        writeVariantResult((ConfigurationResolutionData_1_3) value, out);
    }

    @Override
    public Object readObject(ScanInput in) {
        return readVariantResult(in);
    }

}
