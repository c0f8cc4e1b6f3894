/*
 * Encodes a TestStartedEvent as one header byte followed by an optional id, path, className and
 * thread, and decodes it in the same order. Header bits 0 to 3 select which fields follow. Adding
 * a field therefore means adding a packBits argument and a matching bit test on both sides.
 * readEvent and writeEvent start an empty string table per event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.TestStartedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestStartedEventSerializer extends BaseEventSerializer {

    public TestStartedEvent readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(TestStartedEvent value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Both strings share visitedStrings, and the reader's list must grow in the same order, so
     * path is always handled before className.
     */
    public static void writeFields(TestStartedEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The header byte flags which of the following fields are written.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.path),
            SerializationHelper.isNonEmpty(event.className),
            SerializationHelper.isNotNull(event.thread)
        ), out);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(event.path, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 2)) {
            SerializationHelper.writeString(event.className, out, visitedStrings);
        }
        // thread is a boxed Long and uses writeLongValue, paired with readLongValue on the read
        // side.
        if (BitPacker.isBitClear((short) header, 3)) {
            SerializationHelper.writeLongValue(event.thread, out);
        }
    }

    public static TestStartedEvent readFields(ScanInput in, List<String> visitedStrings) {
        byte header = DeserializationHelper.readByte(in);

        // Skipped fields default to 0 for id, "" for path and className, and null for thread. For
        // example, a header that calls for id and thread only leads to two long reads and no
        // string reads.
        long id = BitPacker.isBitClear((short) header, 0) ? DeserializationHelper.readLong(in) : 0;
        String path = BitPacker.isBitClear((short) header, 1) ? DeserializationHelper.readString(in, visitedStrings) : "";
        String className = BitPacker.isBitClear((short) header, 2) ? DeserializationHelper.readString(in, visitedStrings): "";
        Long thread = BitPacker.isBitClear((short) header, 3) ? DeserializationHelper.readLongValue(in) : null;

        return new TestStartedEvent(id, path, className, thread);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((TestStartedEvent) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
