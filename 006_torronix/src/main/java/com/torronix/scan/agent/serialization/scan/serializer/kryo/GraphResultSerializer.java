/*
 * Encodes a version 2.0 resolution result built from long ids as a header byte, an optional root
 * id, an optional flat long-to-long map and an optional map of maps. No string table is involved,
 * so both methods take only the stream. writeResult and readResult test header bits 1 to 3 in the
 * same order. Bit 0 is the failed flag and has no body.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.Collections;
import java.util.Map;

public class GraphResultSerializer {

    /**
     * Writes the entry count, then the key and value longs of each entry, with keys taken in
     * toSortedSet's order and each value looked up by its key.
     */
    private static void writeLongMap(Map<? extends Long, ? extends Long> values, ScanOutput output) {
        SerializationHelper.writeInt(values.size(), output);
        for (Long key : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(key, output);
            SerializationHelper.writeLong(values.get(key), output);
        }
    }

    /**
     * Same layout as writeLongMap; writeNestedLongMap uses it for each inner map.
     */
    private static void writeLongPairs(Map<? extends Long, ? extends Long> values, ScanOutput output) {
        SerializationHelper.writeInt(values.size(), output);
        for (Long key : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(key, output);
            SerializationHelper.writeLong(values.get(key), output);
        }
    }

    /**
     * Each outer key is followed by its complete inner map before the next outer key; for
     * {9={1=2}} the body is count 1, key 9, inner count 1, then 1 and 2.
     */
    private static void writeNestedLongMap(Map<? extends Long, ? extends Map<Long, Long>> values, ScanOutput output) {
        SerializationHelper.writeInt(values.size(), output);
        for (Long key : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(key, output);
            writeLongPairs(values.get(key), output);
        }
    }

    static void writeResult(com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_2_0 event, ScanOutput output) {
        // the failed flag lives only in header bit 0; no value follows for it
        short head = BitPacker.packBits(
                SerializationHelper.isTrue(event.failed),
                SerializationHelper.isNonZero(event.root),
                SerializationHelper.isNonEmpty(event.identityToComponent),
                SerializationHelper.isNotNull(event.dependencyToFailure)
        );
        head = SerializationHelper.writeByte(head, output);
        if( BitPacker.isBitClear(head, 1) ) {
            SerializationHelper.writeLong(event.root, output);
        }
        if( BitPacker.isBitClear(head, 2) ) {
            writeLongMap(event.identityToComponent, output);
        }
        // dependencyToFailure is gated by isNotNull rather than isNonEmpty, so a present but empty
        // map still gets a body with count 0.
        if( BitPacker.isBitClear(head, 3) ) {
            writeNestedLongMap(event.dependencyToFailure, output);
        }
    }

    static com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_2_0 readResult(ScanInput input) {
        short head = ValueReader.readByte(input);
        final boolean failed = BitPacker.isBitClear(head, 0);
        final long root = BitPacker.isBitClear(head, 1) ? ValueReader.readLong(input) : 0;
        // A skipped identityToComponent becomes an immutable empty map.
        final Map<Long, Long> identityToComponent = BitPacker.isBitClear(head, 2) ? ValueReader.readMap(() -> ValueReader.readLong(input), () -> ValueReader.readLong(input), input) : Collections.<Long, Long>emptyMap();
        // Unlike identityToComponent, a skipped dependencyToFailure decodes as null, so code using
        // the result must allow for null here.
        final Map<Long, Map<Long, Long>> dependencyToFailure = BitPacker.isBitClear(head, 3) ? ValueReader.readMap(() -> ValueReader.readLong(input), () -> ValueReader.readMap(() -> ValueReader.readLong(input), () -> ValueReader.readLong(input), input), input) : null;
        return new com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_2_0(
                failed,
                root,
                identityToComponent,
                dependencyToFailure
        );
    }

}
