/*
 * Converts a BuildCacheUnpackStarted_1_0 event to and from a header byte followed by up to four
 * values: task, id, cacheKey and archiveSize. This is the only serializer here whose own fields
 * include a string, which is why the string table given to writeFields and readFields is actually
 * passed to the string helpers. Each field's presence is decided by one header bit, and the read
 * side restores primitive defaults for any field whose bit is set.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheUnpackStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheEntrySerializer extends BaseEventSerializer {
    public BuildCacheUnpackStarted_1_0 deserialize(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void serialize(BuildCacheUnpackStarted_1_0 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(BuildCacheUnpackStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The four checks map to bits 0 to 3 in argument order. cacheKey uses an emptiness test,
        // while the numeric fields use zero tests.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.task),
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.cacheKey),
            SerializationHelper.isNonZero(event.archiveSize)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            // The string helper receives the call's visitedStrings map, so every string written
            // within one serialize call goes through the same table. serialize starts that table
            // empty.
            SerializationHelper.writeString(event.cacheKey, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 3)) {
            // archiveSize goes through writeLongValue, while task and id use writeLong. The reader
            // mirrors this with readLongValue, and the two must stay paired.
            SerializationHelper.writeLongValue(event.archiveSize, out);
        }
    }

    public static BuildCacheUnpackStarted_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long task;
        if (BitPacker.isBitClear(header, 0)) {
            task = ValueReader.readLong(in);
        } else {
            task = 0L;
        }
        long id;
        if (BitPacker.isBitClear(header, 1)) {
            id = ValueReader.readLong(in);
        } else {
            id = 0L;
        }
        String cacheKey;
        if (BitPacker.isBitClear(header, 2)) {
            cacheKey = ValueReader.readString(in, visitedStrings);
        } else {
            // When bit 2 is set, cacheKey becomes an empty string rather than null, so the rebuilt
            // event never holds a null key on this path.
            cacheKey = "";
        }
        long archiveSize;
        if (BitPacker.isBitClear(header, 3)) {
            archiveSize = ValueReader.readLongValue(in);
        } else {
            // archiveSize is a primitive here, unlike the nullable Long counts in the finished
            // events, so its fallback is 0L.
            archiveSize = 0L;
        }
        return new BuildCacheUnpackStarted_1_0(task, id, cacheKey, archiveSize);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        serialize((BuildCacheUnpackStarted_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return deserialize(kin);
    }
}
