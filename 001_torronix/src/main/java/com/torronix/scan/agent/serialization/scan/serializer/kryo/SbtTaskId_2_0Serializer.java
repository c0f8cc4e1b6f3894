/*
 * Serializes a task id with an optional name and an optional nested details block. serialize
 * writes a flags byte, the id and the name, then hands details to writeDetails. writeDetails
 * writes its own flags byte, the description, the source reference via SbtSourceRefSerializer and
 * up to six id lists, and read and readDetails walk the same sequence. One string map or list is
 * made per call and passed to the nested writers, so every string in the value, including those in
 * details and the source reference, shares that state.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskDetails_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskId_2_0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A task's id and name, then its details: description, source and the ids of its related keys.
 */
public class SbtTaskId_2_0Serializer extends AbstractKryoSerializer<SbtTaskId_2_0> {

    @Override
    public void serialize(SbtTaskId_2_0 value, EventOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte flags = FieldWriter.write(BitFlags.of(
            FieldWriter.flag((Object) value.name),
            FieldWriter.flag((Object) value.details)
        ), out);
        FieldWriter.write(value.id, out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(value.name, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            // Details follow the name in the stream, so the reader must decode the name first, and
            // the argument order in read keeps that.
            writeDetails(value.details, out, visitedStrings);
        }
    }

    @Override
    public SbtTaskId_2_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        return new SbtTaskId_2_0(FieldReader.readLongValue(in),
            BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 1) ? readDetails(in, visitedStrings) : null);
    }

    /**
     * Bit 0 marks description, bit 1 sourceRef and bits 2 to 7 the id lists, in field order.
     */
    private static void writeDetails(SbtTaskDetails_1_0 details, EventOutput out, Map<String, Integer> visitedStrings) {
        // idLists fixes the order dependencies, linkedKeys, dependents, definingDependents,
        // delegates, siblings, and list i goes under bit i + 2. readDetails passes bits 2 to 7 to
        // the constructor in that same order, so the two must change together.
        List<List<Long>> ids = idLists(details);
        // Two named flags plus six list flags use all eight bits of the byte, so no further
        // optional field fits in this flags byte.
        byte flags = FieldWriter.write(BitFlags.of(FieldWriter.flag((Object) details.description), FieldWriter.flag((Object) details.sourceRef),
            ids.get(0) != null, ids.get(1) != null, ids.get(2) != null, ids.get(3) != null, ids.get(4) != null, ids.get(5) != null), out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(details.description, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            SbtSourceRefSerializer.writeSourceRef(details.sourceRef, out, visitedStrings);
        }
        // For example, with only bits 4 and 7 clear, the loop writes just the lists at i = 2
        // (dependents) and i = 5 (siblings).
        for (int i = 0; i < ids.size(); i++) {
            if (BitFlags.isBitClear(flags, i + 2)) {
                FieldWriter.writeList(ids.get(i), id -> FieldWriter.write(id.longValue(), out), out);
            }
        }
    }

    private static SbtTaskDetails_1_0 readDetails(ScanInput in, List<String> visitedStrings) {
        byte flags = FieldReader.readByte(in);
        return new SbtTaskDetails_1_0(
            BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 1) ? SbtSourceRefSerializer.readSourceRef(in, visitedStrings) : null,
            readIds(flags, 2, in), readIds(flags, 3, in), readIds(flags, 4, in), readIds(flags, 5, in), readIds(flags, 6, in), readIds(flags, 7, in));
    }

    private static List<List<Long>> idLists(SbtTaskDetails_1_0 d) {
        return Arrays.asList(d.dependencies, d.linkedKeys, d.dependents, d.definingDependents, d.delegates, d.siblings);
    }

    private static List<Long> readIds(byte flags, int bit, ScanInput in) {
        return BitFlags.isBitClear(flags, bit) ? FieldReader.readNullableList(() -> FieldReader.readLongValue(in), in) : null;
    }
}
