/*
 * Encodes a ResolutionResult as a header byte whose bit 0 holds the failed flag and whose other
 * four bits gate the root index, the component list, the repository id list and a nested
 * dependency-to-identity-to-failure map. Lists are a count followed by elements. Maps are a count
 * followed by key-value pairs in ascending key order, with inner maps and lists encoded the same
 * way. ResultSerializer calls write and read right after the event id.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.maven.resolution.ResolutionResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ResultDataSerializer {

    /**
     * repositories and the failure map are gated on non-null, not non-empty. An empty list or map
     * is therefore still written as count 0 and reads back empty, while null reads back as null.
     * components is skipped when empty and reads back as an empty list, and a root of 0 is skipped
     * and reads back as 0.
     */
    static void write(ResolutionResult event, ScanOutput out) {
        // Bit 0 carries the failed flag itself; no value follows for it.
        byte header = WriteUtil.writeByte(HeaderBits.packBits(
                WriteUtil.isTrue(event.failed),
                WriteUtil.isNonZero(event.root),
                WriteUtil.isNonEmpty(event.components),
                WriteUtil.isNotNull(event.repositories),
                WriteUtil.isNotNull(event.dependencyToIdentityToFailure)
        ), out);
        if (HeaderBits.isBitClear(header, 1)) {
            WriteUtil.writeInt(event.root, out);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            writeIntList(event.components, out);
        }
        if (HeaderBits.isBitClear(header, 3)) {
            writeLongList(event.repositories, out);
        }
        if (HeaderBits.isBitClear(header, 4)) {
            writeDependencyMap(event.dependencyToIdentityToFailure, out);
        }
    }

    private static void writeIntList(List<? extends Integer> values, ScanOutput out) {
        WriteUtil.writeInt(values.size(), out);
        for (Integer value : values) {
            WriteUtil.writeInt(value, out);
        }
    }

    private static void writeLongList(List<? extends Long> values, ScanOutput out) {
        WriteUtil.writeInt(values.size(), out);
        for (Long value : values) {
            WriteUtil.writeLong(value, out);
        }
    }

    private static void writeIntValues(List<? extends Integer> values, ScanOutput out) {
        WriteUtil.writeInt(values.size(), out);
        for (Integer value : values) {
            WriteUtil.writeInt(value, out);
        }
    }

    private static void writeIntListMap(Map<? extends Integer, ? extends List<Integer>> values, ScanOutput out) {
        WriteUtil.writeInt(values.size(), out);
        for (Integer k1 : WriteUtil.toSortedSet(values.keySet())) {
            WriteUtil.writeInt(k1, out);
            writeIntValues(values.get(k1), out);
        }
    }

    /**
     * Worked example: {3: {1: [4, 5]}} writes the ints 1, 3, 1, 1, 2, 4, 5. These are the outer
     * count, outer key, inner count, inner key, list size and the two list items.
     */
    private static void writeDependencyMap(Map<? extends Integer, ? extends Map<Integer, List<Integer>>> values, ScanOutput out) {
        WriteUtil.writeInt(values.size(), out);
        for (Integer k : WriteUtil.toSortedSet(values.keySet())) {
            WriteUtil.writeInt(k, out);
            writeIntListMap(values.get(k), out);
        }
    }

    static ResolutionResult read(final ScanInput in) {
        byte header = ReadUtil.readHeader(in);
        // failed comes from the header bit alone, so nothing is consumed from the stream for it.
        // The next read is root's int.
        final boolean failed = HeaderBits.isBitClear(header, 0);
        final int root = HeaderBits.isBitClear(header, 1) ? ReadUtil.readInt(in) : 0;
        final List<Integer> components = HeaderBits.isBitClear(header, 2)
                ? ReadUtil.readList(() -> ReadUtil.readInt(in), in)
                : Collections.<Integer>emptyList();
        final List<Long> repositories = HeaderBits.isBitClear(header, 3)
                ? ReadUtil.readList(() -> ReadUtil.readLong(in), in)
                : null;
        // The nested lambdas consume input in write order: outer key, then the inner map's count,
        // inner key, list size and list items. They must stay in this nesting.
        final Map<Integer, Map<Integer, List<Integer>>> dependencyToIdentityToFailure = HeaderBits.isBitClear(header, 4)
                ? ReadUtil.readMap(() -> ReadUtil.readInt(in),
                        () -> ReadUtil.readMap(() -> ReadUtil.readInt(in),
                                () -> ReadUtil.readList(() -> ReadUtil.readInt(in), in), in), in)
                : null;
        return new ResolutionResult(failed, root, components, repositories, dependencyToIdentityToFailure);
    }
}
