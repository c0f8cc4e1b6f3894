/*
 * Round-trips a UserTag_1_0 holding one tag string; a tag skipped as empty is restored as an empty
 * string.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.UserTag_1_0;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes a header byte, then the tag when it is non-empty.
 */
public class UserTagSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        UserTag_1_0 event = (UserTag_1_0) value;
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.tag)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            // A fresh table per call is enough here: with one string per event there is nothing
            // earlier to refer back to, and read likewise starts from an empty list.
            SerializationHelper.writeString(event.tag, out, new HashMap<>());
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readByte(in);
        return new UserTag_1_0(BitPacker.isBitClear(header, 0) ? ValueReader.readString(in, new ArrayList<>()) : "");
    }
}
