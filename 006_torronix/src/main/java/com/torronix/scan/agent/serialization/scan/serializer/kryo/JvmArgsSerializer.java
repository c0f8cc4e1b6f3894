/*
 * Round-trips the JVM-arguments event. A header byte says whether the effective list is written;
 * if it is, a count and each argument follow through one string table per event. An empty list
 * reads back as an immutable empty list.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.JvmArgs_1_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
/**
 * Writes the effective arguments, when there are any, as a count and then each string.
 */
public class JvmArgsSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        JvmArgs_1_0 event = (JvmArgs_1_0) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte header = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonEmpty(event.effective)), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeInt(event.effective.size(), out);
            for (String argument : event.effective) {
                SerializationHelper.writeString(argument, out, visitedStrings);
            }
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        // readByte here matches writeByte in write, which keeps the header one byte wide.
        byte header = ValueReader.readByte(in);
        // Each element comes from the supplier, which reads through the shared visitedStrings, so
        // strings are met in the order the writer emitted them.
        return new JvmArgs_1_0(BitPacker.isBitClear(header, 0)
            ? ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in)
            : Collections.emptyList());
    }
}
