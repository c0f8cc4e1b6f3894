package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

/**
 * Writes the id of the task that owns an output, and reads it back.
 */
final class OwnerWriter {

    static void write(Long owner, ScanOutput out) {
        FieldWriter.writeId(owner, out);
    }

    static Long read(ScanInput in) {
        return FieldReader.readLong(in);
    }

    private OwnerWriter() {
    }
}
