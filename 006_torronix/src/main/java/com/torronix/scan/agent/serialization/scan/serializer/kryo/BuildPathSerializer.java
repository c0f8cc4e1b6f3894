/*
 * Converts a LoadBuildStarted_1_0 to and from the stream. The instance entry points create a fresh
 * string table for each event, and the static pair does the encoding. Other serializers can also
 * call the static pair directly with a table they already hold.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.LoadBuildStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializes a LoadBuildStarted_1_0 as one header byte of presence bits, followed only by the fields
 * whose bit is clear.
 */
public class BuildPathSerializer extends BaseEventSerializer {

    public LoadBuildStarted_1_0 readEvent(ScanInput kin) {
        return BuildPathSerializer.readFields(kin, new ArrayList<>());
    }

    public void writeEvent(LoadBuildStarted_1_0 value, ScanOutput kout) {
        BuildPathSerializer.writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(LoadBuildStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit 0 comes from isNonZero on id and bit 1 from isNonEmpty on buildPath. A skipped field
        // reads back as 0 or "", so those values survive a round trip as defaults rather than as
        // written bytes.
        byte bits = ValueWriter.writeByte(BitFlags.packBits(ValueWriter.isNonZero(event.id), ValueWriter.isNonEmpty(event.buildPath)), out);

        if (BitFlags.isBitClear(bits, 0)) {
            ValueWriter.writeLong(event.id, out);
        }
        if (BitFlags.isBitClear(bits, 1)) {
            ValueWriter.writeString(event.buildPath, out, visitedStrings);
        }
    }

    public static LoadBuildStarted_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);

        // With bit 0 set and bit 1 clear, no long is read: id becomes 0 and the next bytes are the
        // build path string.
        long id = BitFlags.isBitClear(bits, 0)
                ? ValueReader.readLong(in)
                : 0;
        String buildPath = BitFlags.isBitClear(bits, 1)
                ? ValueReader.readString(in, visitedStrings)
                : "";

        return new LoadBuildStarted_1_0(id, buildPath);
    }

    /**
     * The cast is unchecked; a value of any other type fails with ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((LoadBuildStarted_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
