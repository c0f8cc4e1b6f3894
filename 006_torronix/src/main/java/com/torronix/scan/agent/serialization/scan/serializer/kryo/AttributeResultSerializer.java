/*
 * Encodes and decodes a version 3.0 configuration resolution result using ints only, with no
 * string table. writeResult packs five predicates into a header, writes it, then writes root, the
 * two int lists and the nested int map under header bits 1 to 4. readResult reads the header and
 * must consume the same bodies in the same order, so adding or moving a field means changing both
 * methods together. Fields whose bodies were skipped decode as 0 or as empty collections.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AttributeResultSerializer {

    /**
     * Writes the element count before the elements so ValueReader.readList knows how many ints
     * follow; for [5, 7] the body is 2, then 5, then 7.
     */
    private static void writeIntList(List<? extends Integer> values, ScanOutput output) {
        SerializationHelper.writeInt(values.size(), output);
        for (Integer value : values) {
            SerializationHelper.writeInt(value, output);
        }
    }

    /**
     * Same layout as writeIntList: a count, then each int in list order, read back by the bit 3
     * readList call.
     */
    private static void writeAttributeList(List<? extends Integer> values, ScanOutput output) {
        SerializationHelper.writeInt(values.size(), output);
        for (Integer value : values) {
            SerializationHelper.writeInt(value, output);
        }
    }

    /**
     * Writes the pair count, then each key immediately followed by its value, visiting keys in the
     * order toSortedSet returns them rather than in the map's own iteration order.
     */
    private static void writeIntMap(Map<? extends Integer, ? extends Integer> values, ScanOutput output) {
        SerializationHelper.writeInt(values.size(), output);
        for (Integer key : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeInt(key, output);
            SerializationHelper.writeInt(values.get(key), output);
        }
    }

    /**
     * Each outer key is followed by its whole inner map, as a count and then pairs, before the
     * next outer key; for {9={1=2}} the body is 1, 9, 1, 1, 2.
     */
    private static void writeNestedIntMap(Map<? extends Integer, ? extends Map<Integer, Integer>> values, ScanOutput output) {
        SerializationHelper.writeInt(values.size(), output);
        for (Integer key : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeInt(key, output);
            writeIntMap(values.get(key), output);
        }
    }

    static void writeResult(com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_3_0 event, ScanOutput output) {
        // the failed flag lives only in header bit 0; no value follows for it
        short head = BitPacker.packBits(
                SerializationHelper.isTrue(event.failed),
                SerializationHelper.isNonZero(event.root),
                SerializationHelper.isNonEmpty(event.components),
                SerializationHelper.isNonEmpty(event.attributes),
                SerializationHelper.isNonEmpty(event.dependencyToFailures)
        );
        head = SerializationHelper.writeByte(head, output);
        // Bits 1 to 4 are tested in the same order readResult reads them, and nothing in the
        // stream marks where one body ends; reordering either side shifts every later body.
        if( BitPacker.isBitClear(head, 1) ) {
            SerializationHelper.writeInt(event.root, output);
        }
        if( BitPacker.isBitClear(head, 2) ) {
            writeIntList(event.components, output);
        }
        if( BitPacker.isBitClear(head, 3) ) {
            writeAttributeList(event.attributes, output);
        }
        if( BitPacker.isBitClear(head, 4) ) {
            writeNestedIntMap(event.dependencyToFailures, output);
        }
    }

    static com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_3_0 readResult(ScanInput input) {
        short head = ValueReader.readByte(input);
        // No body is consumed here; a clear bit 0 decodes as failed = true.
        final boolean failed = BitPacker.isBitClear(head, 0);
        final int root = BitPacker.isBitClear(head, 1) ? ValueReader.readInt(input) : 0;
        // Skipped lists come back as the immutable Collections.emptyList, so a caller cannot add
        // to them.
        final List<Integer> components = BitPacker.isBitClear(head, 2) ? ValueReader.readList(() -> ValueReader.readInt(input), input) : Collections.<Integer>emptyList();
        final List<Integer> attributes = BitPacker.isBitClear(head, 3) ? ValueReader.readList(() -> ValueReader.readInt(input), input) : Collections.<Integer>emptyList();
        // The inner lambda builds one fresh inner map per outer key, reading that inner map's
        // count and pairs before the next outer key is read.
        final Map<Integer, Map<Integer, Integer>> dependencyToFailures = BitPacker.isBitClear(head, 4) ? ValueReader.readMap(() -> ValueReader.readInt(input), () -> ValueReader.readMap(() -> ValueReader.readInt(input), () -> ValueReader.readInt(input), input), input) : Collections.<Integer, Map<Integer, Integer>>emptyMap();
        return new com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_3_0(
                failed,
                root,
                components,
                attributes,
                dependencyToFailures
        );
    }

}
