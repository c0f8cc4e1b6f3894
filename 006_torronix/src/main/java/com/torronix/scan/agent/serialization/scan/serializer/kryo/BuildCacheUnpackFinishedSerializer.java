/*
 * Serializes a BuildCacheUnpackFinished event as a one-byte bitmap followed by id,
 * archiveEntryCount and failureId, each present only when its bit is clear. The typed write and
 * readTyped methods pass a fresh string table to the static writeFields and readFields. Those two
 * must walk bits 0 to 2 in the same order with matching encodings. The untyped overrides cast or
 * delegate to the typed methods.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildCacheUnpackFinished;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializer implementation for a {@link com.torronix.scan.buildevent.BuildCacheUnpackFinished} event.
 */
public class BuildCacheUnpackFinishedSerializer extends BaseEventSerializer {

    public BuildCacheUnpackFinished readTyped(ScanInput input) {
        return readFields(input, new ArrayList<String>());
    }

    public void write(BuildCacheUnpackFinished value, ScanOutput output) {
        writeFields(value, output, new HashMap<String, Integer>());
    }

    public static void writeFields(BuildCacheUnpackFinished event, ScanOutput output, Map<String, Integer> visitedStrings) {
        // The order of these checks gives id bit 0, archiveEntryCount bit 1 and failureId bit 2.
        // The write blocks and readFields test exactly those indices.
        byte bitmap = BitPacker.packBits(
            ValueWriter.isNonZero(event.id),
            ValueWriter.isNotNull(event.archiveEntryCount),
            ValueWriter.isNotNull(event.failureId)
        );
        bitmap = ValueWriter.writeByte(bitmap, output);

        if (BitPacker.isBitClear(bitmap, 0)) {
            ValueWriter.writeLong(event.id, output);
        }
        if (BitPacker.isBitClear(bitmap, 1)) {
            // archiveEntryCount uses writeLongValue while the two ids use writeLong. readFields
            // mirrors this with readLongValue and readLong, so the pairing must stay in step.
            ValueWriter.writeLongValue(event.archiveEntryCount, output);
        }
        if (BitPacker.isBitClear(bitmap, 2)) {
            ValueWriter.writeLong(event.failureId, output);
        }
    }

    public static BuildCacheUnpackFinished readFields(ScanInput input, List<String> visitedStrings) {
        short bitmap = ValueReader.readByte(input);

        long id = BitPacker.isBitClear(bitmap, 0) ? ValueReader.readLong(input) : 0l;
        // archiveEntryCount and failureId come back as null when their bit is set, whereas id
        // falls back to 0.
        Long archiveEntryCount = BitPacker.isBitClear(bitmap, 1) ? ValueReader.readLongValue(input) : null;
        Long failureId = BitPacker.isBitClear(bitmap, 2) ? ValueReader.readLong(input) : null;

        return new BuildCacheUnpackFinished(id, archiveEntryCount, failureId);
    }

    @Override
    public void write(Object value, ScanOutput output) {
        // Passing anything but a BuildCacheUnpackFinished fails at this cast with
        // ClassCastException.
        write((BuildCacheUnpackFinished) value, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readTyped(input);
    }

}
