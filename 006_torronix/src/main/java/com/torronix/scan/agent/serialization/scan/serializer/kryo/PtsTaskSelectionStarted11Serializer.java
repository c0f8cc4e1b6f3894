/*
 * Round-trips a TestSelectionStarted_1_1 as a header byte, then the long task id and the selection
 * mode string, each only when its header bit is clear. write() and read() each create their own
 * per-event string table, and the mode passes through it.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.pts.TestSelectionStarted_1_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TestSelectionStarted_1_1: a header with one bit per field in field order (set when the field is
 * 0 or null and not written), then the fields written.
 */
public class PtsTaskSelectionStarted11Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TestSelectionStarted_1_1 event = (TestSelectionStarted_1_1) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // Bit 0 tracks the task id and bit 1 the selection mode. read() must test them in this
        // order because the values follow the header in the same sequence.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.task),
            !SerializationHelper.isNull(event.selectionMode)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            // The fresh table from the line above is passed in, so string references never cross
            // event boundaries.
            SerializationHelper.writeString(event.selectionMode, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readHeader(in);
        // An absent task reads as 0L and an absent mode as null. Values that were not sent decode
        // to the same defaults that suppressed them.
        long task = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        String selectionMode = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : null;
        return new TestSelectionStarted_1_1(task, selectionMode);
    }
}
