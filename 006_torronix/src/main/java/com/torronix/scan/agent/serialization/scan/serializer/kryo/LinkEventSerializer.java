/*
 * Writes and reads a user link (label and url) as a header byte followed by whichever of the two
 * strings is non-empty, label first. writeEvent and readEvent each start a new string table;
 * writeFields and readFields take the table from the caller.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.UserLink_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkEventSerializer extends BaseEventSerializer {

    /**
     * A fresh string table per event means strings are shared only within one link.
     */
    public UserLink_1_0 readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(UserLink_1_0 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Each header bit comes from isNonEmpty for its field, and a string is written only when its
     * bit is clear; readFields checks the same bits in the same order.
     */
    public static void writeFields(UserLink_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The header byte flags which of the following fields are written.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.label),
            SerializationHelper.isNonEmpty(event.url)
        ), out);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeString(event.label, out, visitedStrings);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeString(event.url, out, visitedStrings);
        }
    }

    public static UserLink_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte header = DeserializationHelper.readByte(in);

        // A field whose bit is set is not in the stream and is read back as an empty string.
        String label = BitPacker.isBitClear((short) header, 0) ? DeserializationHelper.readString(in, visitedStrings) : "";
        String url = BitPacker.isBitClear((short) header, 1) ? DeserializationHelper.readString(in, visitedStrings) : "";

        return new UserLink_1_0(label, url);
    }

    /**
     * The cast routes to the typed writeEvent; a value of any other type throws
     * ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((UserLink_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
