/*
 * Serializes MvnGoalInputsFileProperty as a header byte followed by whichever of id,
 * normalization, hash and roots the header selects, in that order. Absent fields read back as 0,
 * null, a new empty byte array and an empty list. These match the writer's checks: non-zero,
 * non-null, non-empty and non-empty. Each writeEvent and readEvent call starts its own
 * visitedStrings container, which only normalization uses.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.buildevent.MvnGoalInputsFileProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnapshotSerializer extends BaseEventSerializer {


    public MvnGoalInputsFileProperty readEvent(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        List<String> visitedStrings = new ArrayList<>();

        return readFields(kin, visitedStrings);
    }

    @Override
    public void write(Object value, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // The cast throws ClassCastException for any other type, before anything is written.
        MvnGoalInputsFileProperty obj = (MvnGoalInputsFileProperty) value;

        writeEvent(obj, kout);
    }

    public void writeEvent(MvnGoalInputsFileProperty obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // this is just a temporary container for strings
        Map<String, Integer> visitedStrings = new HashMap<>();

        writeFields(obj, kout, visitedStrings);
    }

    public static MvnGoalInputsFileProperty readFields(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin, List<String> visitedStrings) {
        byte header = ValueReader.readByte(kin);

        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(kin) : 0;
        // normalization falls back to null, so an empty string is still written and reads back as
        // "".
        String normalization = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(kin, visitedStrings) : null;
        // Each absent hash gets its own zero-length array, so no array is shared between decoded
        // events.
        byte[] hash = BitPacker.isBitClear((short) header, 2) ? ValueReader.readBytes(kin) : new byte[0];
        // An absent roots field yields Collections.emptyList(), which rejects modification; code
        // that adds to roots after reading has to copy it first.
        List<Long> roots = BitPacker.isBitClear((short) header, 3) ? ValueReader.readList(() -> ValueReader.readLong(kin), kin) : Collections.emptyList();

        return new MvnGoalInputsFileProperty(
                id,
                normalization,
                hash,
                roots
        );
    }

    public static void writeFields(MvnGoalInputsFileProperty obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) {
        // An empty hash or roots list is left out entirely, not written as a zero count, since the
        // reader falls back to an empty value anyway.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                SerializationHelper.isNonZero(obj.id),
                SerializationHelper.isNotNull(obj.normalization),
                SerializationHelper.isNonEmpty(obj.hash),
                SerializationHelper.isNonEmpty(obj.roots)
        ), kout);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(obj.id, kout);
        }

        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(obj.normalization, kout, visitedStrings);
        }

        if (BitPacker.isBitClear((short) header, 2)) {
            SerializationHelper.writeBytes(obj.hash, kout);
        }

        if (BitPacker.isBitClear((short) header, 3)) {
            writeRoots(obj.roots, kout);
        }
    }

    /**
     * Writes an int count followed by each Long in list order, the layout readList reads back with
     * one readLong per element.
     */
    private static void writeRoots(List<? extends Long> values, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        SerializationHelper.writeInt(values.size(), kout);
        for (Long value : values) {
            SerializationHelper.writeLong(value, kout);
        }
    }

    @Override
    public Object read(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        return readEvent(kin);
    }
}
