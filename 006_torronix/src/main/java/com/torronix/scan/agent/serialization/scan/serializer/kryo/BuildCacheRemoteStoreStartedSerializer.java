/*
 * Encodes and decodes a BuildCacheRemoteStoreStarted event as a one-byte presence bitmap followed
 * by up to four fields: goalExecutionId, id, cacheKey and archiveSize. Each field is written only
 * when its bit is clear. The write and readTyped methods wrap the static writeFields and
 * readFields with a fresh string table, and the untyped overrides cast or return through the typed
 * methods. The write and read sides must keep identical bit positions and field order, since
 * nothing else in the stream marks field boundaries.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildCacheRemoteStoreStarted;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializer implementation for a {@link com.torronix.scan.buildevent.BuildCacheRemoteStoreStarted} event.
 */
public class BuildCacheRemoteStoreStartedSerializer extends BaseEventSerializer {

    public BuildCacheRemoteStoreStarted readTyped(ScanInput input) {
        return readFields(input, new ArrayList<String>());
    }

    public void write(BuildCacheRemoteStoreStarted value, ScanOutput output) {
        writeFields(value, output, new HashMap<String, Integer>());
    }

    public static void writeFields(BuildCacheRemoteStoreStarted event, ScanOutput output, Map<String, Integer> visitedStrings) {
        // Bit i of the packed result follows the i-th check, so goalExecutionId is bit 0 and
        // archiveSize is bit 3. All four flags fit in the single byte written next.
        byte bitmap = BitPacker.packBits(
            ValueWriter.isNonZero(event.goalExecutionId),
            ValueWriter.isNonZero(event.id),
            ValueWriter.checkNotNull(event.cacheKey),
            ValueWriter.isNonZero(event.archiveSize)
        );
        bitmap = ValueWriter.writeByte(bitmap, output);

        if (BitPacker.isBitClear(bitmap, 0)) {
            ValueWriter.writeLong(event.goalExecutionId, output);
        }
        if (BitPacker.isBitClear(bitmap, 1)) {
            ValueWriter.writeLong(event.id, output);
        }
        if (BitPacker.isBitClear(bitmap, 2)) {
            ValueWriter.writeBytes(event.cacheKey, output);
        }
        // archiveSize goes through writeLongValue while both ids use writeLong. readFields pairs
        // readLongValue and readLong the same way, and mixing them up on either side would misread
        // everything after that field.
        if (BitPacker.isBitClear(bitmap, 3)) {
            ValueWriter.writeLongValue(event.archiveSize, output);
        }
    }

    public static BuildCacheRemoteStoreStarted readFields(ScanInput input, List<String> visitedStrings) {
        short bitmap = ValueReader.readByte(input);

        long goalExecutionId = BitPacker.isBitClear(bitmap, 0) ? ValueReader.readLong(input) : 0l;
        long id = BitPacker.isBitClear(bitmap, 1) ? ValueReader.readLong(input) : 0l;
        // An absent cacheKey is rebuilt as a new empty array rather than null, and absent numeric
        // fields become 0.
        byte[] cacheKey = BitPacker.isBitClear(bitmap, 2) ? ValueReader.readBytes(input) : new byte[0];
        long archiveSize = BitPacker.isBitClear(bitmap, 3) ? ValueReader.readLongValue(input) : 0l;

        return new BuildCacheRemoteStoreStarted(goalExecutionId, id, cacheKey, archiveSize);
    }

    @Override
    public void write(Object value, ScanOutput output) {
        write((BuildCacheRemoteStoreStarted) value, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readTyped(input);
    }

}
