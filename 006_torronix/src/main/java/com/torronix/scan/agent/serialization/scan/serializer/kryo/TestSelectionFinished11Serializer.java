/*
 * Encodes a TestSelectionFinished_1_1 event as a header byte followed by the task id, three maps
 * keyed by class name, a failure type and id, and a selection profile, each only when present, and
 * decodes them in the same order. One string table per call is shared by every map key and both
 * strings, so the reader must consume them in exactly the writer's order. Absent maps decode as
 * immutable empty maps rather than null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.pts.TestSelectionFinished_1_1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TestSelectionFinished_1_1: a header with one bit per field in field order (set when the field is
 * 0, null or an empty map and not written), then the fields written; the maps in the form of
 * SerializationHelper.writeMap, keyed by class name.
 */
public class TestSelectionFinished11Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TestSelectionFinished_1_1 event = (TestSelectionFinished_1_1) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // Maps are tested with isNonEmpty and the other reference fields with isNull, so an empty
        // failureType or selectionProfile string is still written while an empty map is not.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.task),
            SerializationHelper.isNonEmpty(event.selectedTestClasses),
            SerializationHelper.isNonEmpty(event.notSelectedTestClasses),
            SerializationHelper.isNonEmpty(event.notSelectedTestClassDurations),
            !SerializationHelper.isNull(event.failureType),
            !SerializationHelper.isNull(event.failure),
            !SerializationHelper.isNull(event.selectionProfile)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            // Each entry's key goes through the shared string table and its value is written as an
            // int; the read side pairs readString with readInt to match.
            SerializationHelper.writeMap(event.selectedTestClasses, name -> SerializationHelper.writeString(name, out, visitedStrings), code -> SerializationHelper.writeInt(code, out), out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeMap(event.notSelectedTestClasses, name -> SerializationHelper.writeString(name, out, visitedStrings), code -> SerializationHelper.writeInt(code, out), out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            // Durations carry long values, so the read side must pair readString with readLong
            // here, not readInt.
            SerializationHelper.writeMap(event.notSelectedTestClassDurations, name -> SerializationHelper.writeString(name, out, visitedStrings), millis -> SerializationHelper.writeLong(millis, out), out);
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeString(event.failureType, out, visitedStrings);
        }
        // failure is tested for null, so a value of 0 is written and read back as 0.
        if (BitPacker.isBitClear(header, 5)) {
            SerializationHelper.writeLong(event.failure, out);
        }
        if (BitPacker.isBitClear(header, 6)) {
            SerializationHelper.writeString(event.selectionProfile, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readHeader(in);
        // Example: task 4 and durations FooTest to 1500 with every other field absent write the
        // header, long 4 and that map; the reader returns empty selected and notSelected maps.
        long task = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        // Collections.emptyMap is immutable, so a decoded map whose bit was set rejects put calls.
        Map<String, Integer> selected = BitPacker.isBitClear(header, 1) ? ValueReader.readNullableMap(() -> ValueReader.readString(in, visitedStrings), () -> ValueReader.readInt(in), in) : Collections.emptyMap();
        Map<String, Integer> notSelected = BitPacker.isBitClear(header, 2) ? ValueReader.readNullableMap(() -> ValueReader.readString(in, visitedStrings), () -> ValueReader.readInt(in), in) : Collections.emptyMap();
        Map<String, Long> durations = BitPacker.isBitClear(header, 3) ? ValueReader.readNullableMap(() -> ValueReader.readString(in, visitedStrings), () -> ValueReader.readLong(in), in) : Collections.emptyMap();
        String failureType = BitPacker.isBitClear(header, 4) ? ValueReader.readString(in, visitedStrings) : null;
        Long failure = BitPacker.isBitClear(header, 5) ? ValueReader.readLong(in) : null;
        String selectionProfile = BitPacker.isBitClear(header, 6) ? ValueReader.readString(in, visitedStrings) : null;
        return new TestSelectionFinished_1_1(task, selected, notSelected, durations, failureType, failure, selectionProfile);
    }
}
