/*
 * Round-trips a TaskGraphCalculationFinished_1_2 as a header byte with four bits, then the present
 * fields in order: the long id, the requested path list, the excluded path list and the boxed
 * failure id. Both path lists write through one string table per event. A path that appears in
 * both lists, or twice in one list, can therefore be sent once and then referenced.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskGraphCalculationFinished_1_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TaskGraphCalculationFinished_1_2: a header with one bit per field in field order (set when the
 * field is 0 or null and not written), then the id, the requested and excluded paths (each a count,
 * then the paths through one string table) and the failure id.
 */
public class TaskGraphCalculationFinished12Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TaskGraphCalculationFinished_1_2 event = (TaskGraphCalculationFinished_1_2) value;
        // One map serves both path lists. That lets a path repeated in the excluded list refer
        // back to its first appearance among the requested ones.
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id),
            !SerializationHelper.isNull(event.requestedTaskPaths),
            !SerializationHelper.isNull(event.excludedTaskPaths),
            !SerializationHelper.isNull(event.failureId)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            // The requested paths must be written before the excluded ones. The reader fills its
            // list in this order, so string indices would not match otherwise.
            writePaths(event.requestedTaskPaths, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            writePaths(event.excludedTaskPaths, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 3)) {
            // failureId is tested for null, not for zero, so a present failure id of 0 is still
            // written.
            SerializationHelper.writeLong(event.failureId, out);
        }
    }

    /**
     * Writes the count, then each path through the shared table. For example, [":a", ":b"] writes
     * int 2 and then two writeString calls. An empty list still writes count 0.
     */
    private static void writePaths(List<String> paths, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(paths.size(), out);
        for (String path : paths) {
            SerializationHelper.writeString(path, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readHeader(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        // A null result means the list was null when written. An empty list comes back as an empty
        // list through readList with count 0.
        List<String> requested = BitPacker.isBitClear(header, 1) ? ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in) : null;
        List<String> excluded = BitPacker.isBitClear(header, 2) ? ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in) : null;
        // The failure id is boxed so that an absent one reads back as null rather than 0.
        Long failureId = BitPacker.isBitClear(header, 3) ? ValueReader.readLong(in) : null;
        return new TaskGraphCalculationFinished_1_2(id, requested, excluded, failureId);
    }
}
