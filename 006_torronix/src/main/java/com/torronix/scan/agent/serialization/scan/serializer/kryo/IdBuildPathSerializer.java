/*
 * Encodes a task graph calculation event as a header byte followed by an optional id and an
 * optional build path. Its byte layout is the same as that of IdBuildPathEventSerializer, so the
 * two differ only in which event class read constructs.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdBuildPathSerializer extends BaseEventSerializer {
    public com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_1 readEvent(ScanInput in) {
        return read(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_1 event, ScanOutput out) {
        write(event, out, new HashMap<String, Integer>());
    }

    /**
     * Bit 0 covers the id and bit 1 the build path. A field is written only when its bit is clear,
     * and the id always comes before the path.
     */
    public static void write(com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte flags = WriteSupport.writeByte(HeaderFlags.packBits(WriteSupport.isNonZero(event.id), WriteSupport.isNonEmpty(event.buildPath)), out);
        if (HeaderFlags.isBitClear(flags, 0)) {
            WriteSupport.writeLong(event.id, out);
        }
        if (HeaderFlags.isBitClear(flags, 1)) {
            WriteSupport.writeString(event.buildPath, out, visitedStrings);
        }
    }

    public static com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_1 read(ScanInput in, List<String> visitedStrings) {
        final byte flags = ReadSupport.readByte(in);
        // A set bit 0 yields an id of 0 without consuming any bytes.
        final long id = HeaderFlags.isBitClear(flags, 0) ? ReadSupport.readLong(in) : 0;
        // A missing path becomes the empty string, and a present one goes through readString with
        // the table from readEvent.
        final String buildPath = HeaderFlags.isBitClear(flags, 1) ? ReadSupport.readString(in, visitedStrings) : "";
        return new com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_1(id, buildPath);
    }

    /**
     * Casts and delegates, so a value of another type throws ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput out) {
        write((com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_1) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
