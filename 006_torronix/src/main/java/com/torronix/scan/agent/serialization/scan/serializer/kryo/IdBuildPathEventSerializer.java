/*
 * Serializes an execution-started event carrying an id and a build path. One header byte records
 * which of the two are written. The id goes out as a long and the path through the per-event
 * string table, and read reverses the same steps in the same order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdBuildPathEventSerializer extends BaseEventSerializer {
    public com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionStarted_1_0 readEvent(ScanInput in) {
        return read(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionStarted_1_0 event, ScanOutput out) {
        write(event, out, new HashMap<String, Integer>());
    }

    /**
     * Bit 0 guards the id and bit 1 the build path. Each is written only when its bit is clear, id
     * first.
     */
    public static void write(com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte flags = WriteSupport.writeByte(HeaderFlags.packBits(WriteSupport.isNonZero(event.id), WriteSupport.isNonEmpty(event.buildPath)), out);
        if (HeaderFlags.isBitClear(flags, 0)) {
            WriteSupport.writeLong(event.id, out);
        }
        if (HeaderFlags.isBitClear(flags, 1)) {
            WriteSupport.writeString(event.buildPath, out, visitedStrings);
        }
    }

    public static com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionStarted_1_0 read(ScanInput in, List<String> visitedStrings) {
        final byte flags = ReadSupport.readByte(in);
        // When bit 0 is set, no bytes are read and the id becomes 0.
        final long id = HeaderFlags.isBitClear(flags, 0) ? ReadSupport.readLong(in) : 0;
        // An absent path decodes as the empty string, not null.
        final String buildPath = HeaderFlags.isBitClear(flags, 1) ? ReadSupport.readString(in, visitedStrings) : "";
        return new com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionStarted_1_0(id, buildPath);
    }

    /**
     * Casts and delegates, so a value of another type fails with ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput out) {
        write((com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionStarted_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
