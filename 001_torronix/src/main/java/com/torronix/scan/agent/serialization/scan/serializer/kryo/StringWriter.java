package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.sbt.file.SbtFileRefRootType_1;
import com.torronix.scan.eventmodel.sbt.file.SbtFileRef_1_0;

import java.util.List;
import java.util.Map;

/**
 * Writes a file reference as its root and its path string, and reads it back. Both fields must be
 * non-null.
 */
final class StringWriter {

    static void write(SbtFileRef_1_0 ref, ScanOutput out, Map<String, Integer> visitedStrings) {
        FieldWriter.write(ref.root, out);
        FieldWriter.writeString(ref.path, out, visitedStrings);
    }

    static SbtFileRef_1_0 readFileRef(ScanInput in, List<String> visitedStrings) {
        return new SbtFileRef_1_0(FieldReader.readEnum(SbtFileRefRootType_1.values(), in), FieldReader.readString(in, visitedStrings));
    }

    private StringWriter() {
    }
}
