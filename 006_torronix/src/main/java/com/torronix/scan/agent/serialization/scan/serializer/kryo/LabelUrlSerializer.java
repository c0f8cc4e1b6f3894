/*
 * Encodes a MavenUserLink as a header byte flagging label and url, followed by each non-empty one.
 * Both fields are tested with isNonEmpty and default to "" when absent, so a link whose label and
 * url are both empty takes a single byte. The two strings share one visitedStrings table, label
 * first.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenUserLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelUrlSerializer extends BaseEventSerializer<MavenUserLink> {
    @Override
    public MavenUserLink read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(MavenUserLink value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(MavenUserLink event, ScanOutput out, Map<String, Integer> visitedStrings) {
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

    /**
     * Reading mirrors writeFields: bit 0 then bit 1, each giving either a string from the stream
     * or "".
     */
    public static MavenUserLink readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        String label = BitPacker.isBitClear((short) header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        String url = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        return new MavenUserLink(label, url);
    }
}
