/*
 * Serializes an OperationStartedEvent as a header byte followed by id, buildPath, path, className
 * and thread, each present only when its header bit allows it. readEvent and writeEvent create a
 * new string table per event. writeFields and readFields instead accept a table from a caller that
 * encodes this event inside a larger record. Both sides must visit the three string fields in the
 * same order so that the reader's list lines up with the writer's map.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.OperationStartedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationStartedEventSerializer extends BaseEventSerializer {

    public OperationStartedEvent readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(OperationStartedEvent value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * writeByte returns the header, which is then tested bit by bit, so the flags the reader sees
     * are the same value that decides what is written here.
     */
    public static void writeFields(OperationStartedEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The header byte flags which of the following fields are written.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.buildPath),
            SerializationHelper.isNonEmpty(event.path),
            SerializationHelper.isNonEmpty(event.className),
            SerializationHelper.isNotNull(event.thread)
        ), out);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 2)) {
            SerializationHelper.writeString(event.path, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 3)) {
            SerializationHelper.writeString(event.className, out, visitedStrings);
        }
        // thread is a boxed Long and goes through writeLongValue, while id uses writeLong; the
        // reader mirrors this with readLongValue and readLong.
        if (BitPacker.isBitClear((short) header, 4)) {
            SerializationHelper.writeLongValue(event.thread, out);
        }
    }

    public static OperationStartedEvent readFields(ScanInput in, List<String> visitedStrings) {
        byte header = DeserializationHelper.readByte(in);

        // Absent fields take defaults: 0 for id, "" for the three strings and null for thread. For
        // example, a header that calls for id and the three strings but not thread causes four
        // payload reads and yields a null thread.
        long id = BitPacker.isBitClear((short) header, 0) ? DeserializationHelper.readLong(in) : 0;
        String buildPath = BitPacker.isBitClear((short) header, 1) ? DeserializationHelper.readString(in, visitedStrings) : "";
        String path = BitPacker.isBitClear((short) header, 2) ? DeserializationHelper.readString(in, visitedStrings) : "";
        String className = BitPacker.isBitClear((short) header, 3) ? DeserializationHelper.readString(in, visitedStrings) : "";
        Long thread = BitPacker.isBitClear((short) header, 4) ? DeserializationHelper.readLongValue(in) : null;

        return new OperationStartedEvent(id, buildPath, path, className, thread);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((OperationStartedEvent) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
