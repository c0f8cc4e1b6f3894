/*
 * Serializes a BuildAgent, which holds three nullable strings and a nullable list of strings, as a
 * four-bit header followed by the present values. Each part is written only when its bit is clear.
 * The list is stored as a count followed by its elements, and every string, inside or outside the
 * list, passes through the same string table. On reading, any part that was skipped comes back
 * null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostInfoSerializer extends BaseEventSerializer {

    public BuildAgent readEvent(ScanInput kin) {
        return HostInfoSerializer.readFields(kin, new ArrayList<>());
    }

    public void writeEvent(BuildAgent value, ScanOutput kout) {
        HostInfoSerializer.writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(BuildAgent event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // isNotNull used instead of isNonEmpty, because these string fields are nullable
        byte bits = ValueWriter.writeByte(BitFlags.packBits(ValueWriter.isNotNull(event.username), ValueWriter.isNotNull(event.localHostname), ValueWriter.isNotNull(event.publicHostname), ValueWriter.isNotNull(event.ipAddresses)), out);

        if (BitFlags.isBitClear(bits, 0)) {
            ValueWriter.writeString(event.username, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 1)) {
            ValueWriter.writeString(event.localHostname, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 2)) {
            ValueWriter.writeString(event.publicHostname, out, visitedStrings);
        }
        // This is only a null check, so an empty but non-null list still goes through writeStrings
        // and writes a count of zero.
        if (BitFlags.isBitClear(bits, 3)) {
            writeStrings(event.ipAddresses, out, visitedStrings);
        }
    }

    /**
     * Writes the element count as an int and then each string in order through the shared table.
     * readList on the read side must consume exactly this count-then-elements layout, or every
     * field after the list is misread.
     */
    private static void writeStrings(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        ValueWriter.writeInt(values.size(), out);
        for (String value : values) {
            ValueWriter.writeString(value, out, visitedStrings);
        }
    }

    public static BuildAgent readFields(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);

        String username = BitFlags.isBitClear(bits, 0)
                ? ValueReader.readString(in, visitedStrings)
                : null;
        String localHostname = BitFlags.isBitClear(bits, 1)
                ? ValueReader.readString(in, visitedStrings)
                : null;
        String publicHostname = BitFlags.isBitClear(bits, 2)
                ? ValueReader.readString(in, visitedStrings)
                : null;
        // A list that was not written stays null rather than becoming empty, which matches the
        // null check used when writing.
        List<String> ipAddresses = BitFlags.isBitClear(bits, 3)
                ? ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in)
                : null;

        return new BuildAgent(username, localHostname, publicHostname, ipAddresses);
    }

    /**
     * The cast is unchecked; anything other than a BuildAgent throws ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((BuildAgent) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
