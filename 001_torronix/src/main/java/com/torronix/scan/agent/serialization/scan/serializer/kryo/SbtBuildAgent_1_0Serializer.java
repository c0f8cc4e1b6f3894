/*
 * Encodes the build agent's user and host details as one flag byte, followed by only the fields
 * whose bit is clear, and decodes them in that same order. Bits 0 to 3 follow username,
 * localHostname, publicHostname and ipAddresses. A set bit means the field was not written, and it
 * reads back as null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.SbtBuildAgent_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtBuildAgent_1_0Serializer extends AbstractKryoSerializer<SbtBuildAgent_1_0> {

    @Override
    public void serialize(SbtBuildAgent_1_0 value, EventOutput out) {
        // Created fresh for each event and passed to every string write, including each address in
        // the list, so the reader's list must meet the same strings in the same order.
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte flags = FieldWriter.write(BitFlags.of(
            FieldWriter.flag((Object) value.username),
            FieldWriter.flag((Object) value.localHostname),
            FieldWriter.flag((Object) value.publicHostname),
            FieldWriter.flag((Object) value.ipAddresses)
        ), out);
        if (BitFlags.isBitClear(flags, 0)) {
            FieldWriter.writeString(value.username, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            FieldWriter.writeString(value.localHostname, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 2)) {
            FieldWriter.writeString(value.publicHostname, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 3)) {
            // Each address goes through the same string table as the fields above, after them.
            FieldWriter.writeList(value.ipAddresses, s -> FieldWriter.writeString(s, out, visitedStrings), out);
        }
    }

    @Override
    public SbtBuildAgent_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        // Java evaluates constructor arguments left to right, so these reads consume the stream in
        // the order serialize wrote it.
        return new SbtBuildAgent_1_0(BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 2) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 3) ? FieldReader.readNullableList(() -> FieldReader.readString(in, visitedStrings), in) : null);
    }
}
