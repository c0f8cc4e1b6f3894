/*
 * Encodes a fork's options as a flag byte, then the id, which is always present, then javaHome,
 * workingDirectory and jvmOptions, each written only when its bit is clear. Bits 0 to 2 follow
 * those three fields in order. The two paths are file references, while the options are plain
 * strings.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.test.SbtForkOptions_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbtForkOptions_1_0Serializer extends AbstractKryoSerializer<SbtForkOptions_1_0> {

    @Override
    public void serialize(SbtForkOptions_1_0 value, EventOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte flags = FieldWriter.write(BitFlags.of(
            FieldWriter.flag((Object) value.javaHome),
            FieldWriter.flag((Object) value.workingDirectory),
            FieldWriter.flag((Object) value.jvmOptions)
        ), out);
        // Always written and always second, right after the flag byte.
        FieldWriter.write(value.id, out);
        if (BitFlags.isBitClear(flags, 0)) {
            // javaHome and workingDirectory go through StringWriter and are read back with
            // StringWriter.readFileRef, unlike the plain strings in jvmOptions.
            StringWriter.write(value.javaHome, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 1)) {
            StringWriter.write(value.workingDirectory, out, visitedStrings);
        }
        if (BitFlags.isBitClear(flags, 2)) {
            // The options share the same visitedStrings as the two paths, so they come after the
            // paths in the string table.
            FieldWriter.writeList(value.jvmOptions, s -> FieldWriter.writeString(s, out, visitedStrings), out);
        }
    }

    @Override
    public SbtForkOptions_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte flags = FieldReader.readByte(in);
        // The id comes first in both the constructor and the stream; each optional field reads
        // null when its bit is set.
        return new SbtForkOptions_1_0(FieldReader.readLongValue(in),
            BitFlags.isBitClear(flags, 0) ? StringWriter.readFileRef(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 1) ? StringWriter.readFileRef(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 2) ? FieldReader.readNullableList(() -> FieldReader.readString(in, visitedStrings), in) : null);
    }
}
