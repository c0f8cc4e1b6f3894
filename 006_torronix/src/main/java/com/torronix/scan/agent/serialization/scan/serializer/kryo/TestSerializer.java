/*
 * Encodes and decodes TestEvent as one header byte followed by up to four payloads: goalId, id,
 * name and className. writeFields packs a presence test per field, writes the header, and then
 * writes each field whose bit is clear. readFields tests the same bits in the same order and uses
 * 0 or an empty string for skipped fields. Both strings go through the shared string table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonEmpty;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonZero;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeBitSet;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.TestEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestSerializer extends BaseEventSerializer {

    @Override
    public void write(Object uncastValue, ScanOutput kout) {
        writeEvent((TestEvent) uncastValue, kout);
    }

    public void writeEvent(TestEvent value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(final TestEvent event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
        // Bit positions follow argument order: goalId 0, id 1, name 2, className 3. The order
        // differs from the field names in MavenTestOutput, so each serializer must be read against
        // its own packBits call.
        final short bitmap = packBits(isNonZero(event.goalId), isNonZero(event.id), isNonEmpty(event.name), isNonEmpty(event.className));
        // The header precedes all payloads because readFields reads it first to decide which
        // fields follow.
        byte bitmapHeader = writeBitSet(bitmap, out);

        if (isBitClear(bitmapHeader, 0)) {
            writeLong(event.goalId, out);
        }
        if (isBitClear(bitmapHeader, 1)) {
            writeLong(event.id, out);
        }
        // name is written before className, and readFields reads them in that order. Swapping
        // these blocks would swap the two strings on decode.
        if (isBitClear(bitmapHeader, 2)) {
            writeString(event.name, out, visitedStrings);
        }
        if (isBitClear(bitmapHeader, 3)) {
            writeString(event.className, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public TestEvent readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * If only bit 2 is clear, the sole payload read is name. The event then has goalId 0, id 0 and
     * an empty className.
     */
    public static TestEvent readFields(final ScanInput in, final List<String> visitedStrings) {
        short bitmapHeader = readByte(in);

        long goalId;
        if (isBitClear(bitmapHeader, 0)) {
            goalId = ValueReader.readLong(in);
        } else {
            goalId = 0L;
        }

        long id;
        if (isBitClear(bitmapHeader, 1)) {
            id = ValueReader.readLong(in);
        } else {
            id = 0L;
        }

        String name;
        if (isBitClear(bitmapHeader, 2)) {
            name = readString(in, visitedStrings);
        } else {
            name = "";
        }

        String className;
        if (isBitClear(bitmapHeader, 3)) {
            className = readString(in, visitedStrings);
        } else {
            className = "";
        }

        // The constructor arguments follow the read order, which matches the bit order.
        return new TestEvent(goalId, id, name, className);
    }
}
