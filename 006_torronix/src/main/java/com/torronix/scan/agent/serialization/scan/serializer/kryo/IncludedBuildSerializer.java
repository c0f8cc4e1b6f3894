/*
 * Serializes LoadBuildStarted_1_1, which is the two-field build-start layout plus an includedBy
 * string, as a three-bit header followed by the present fields. Reading walks the header bits in
 * the same order. id and buildPath fall back to 0 and "", and includedBy falls back to null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.LoadBuildStarted_1_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncludedBuildSerializer extends BaseEventSerializer {

    public LoadBuildStarted_1_1 readEvent(ScanInput kin) {
        return IncludedBuildSerializer.readFields(kin, new ArrayList<>());
    }

    public void writeEvent(LoadBuildStarted_1_1 value, ScanOutput kout) {
        IncludedBuildSerializer.writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(LoadBuildStarted_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bits 0 and 1 treat zero and empty as absent, but bit 2 only tests for null. An empty
        // includedBy is therefore still written and reads back as "", while a null one is skipped
        // and reads back as null.
        byte bits = ValueWriter.writeByte(BitFlags.packBits(ValueWriter.isNonZero(event.id), ValueWriter.isNonEmpty(event.buildPath), ValueWriter.isNotNull(event.includedBy)), out);

        if (BitFlags.isBitClear(bits, 0)) {
            ValueWriter.writeLong(event.id, out);
        }
        if (BitFlags.isBitClear(bits, 1)) {
            ValueWriter.writeString(event.buildPath, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 2)) {
            ValueWriter.writeString(event.includedBy, out, visitedStrings);
        }
    }

    public static LoadBuildStarted_1_1 readFields(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);

        long id = BitFlags.isBitClear(bits, 0)
                ? ValueReader.readLong(in)
                : 0;
        String buildPath = BitFlags.isBitClear(bits, 1)
                ? ValueReader.readString(in, visitedStrings)
                : "";
        // Null is the default here, unlike buildPath just above, so callers can tell a missing
        // includedBy apart from an empty one.
        String includedBy = BitFlags.isBitClear(bits, 2)
                ? ValueReader.readString(in, visitedStrings)
                : null;

        return new LoadBuildStarted_1_1(id, buildPath, includedBy);
    }

    /**
     * The cast is unchecked; other types throw ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((LoadBuildStarted_1_1) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
