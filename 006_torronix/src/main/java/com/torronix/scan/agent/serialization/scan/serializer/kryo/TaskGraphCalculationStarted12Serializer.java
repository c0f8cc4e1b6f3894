/*
 * Round-trips a TaskGraphCalculationStarted_1_2 as a header byte, an optional long id, a build
 * path that is always written, and an optional configuration parent. The parent is encoded by
 * TaskStarted16Serializer's static helpers.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_2;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TaskGraphCalculationStarted_1_2: a header with one bit per field in field order (set when the
 * field is 0 or null and not written), then the id, the build path and the parent.
 */
public class TaskGraphCalculationStarted12Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TaskGraphCalculationStarted_1_2 event = (TaskGraphCalculationStarted_1_2) value;
        // The constant true takes bit 1, so the parent lands on bit 2. The build path is written
        // below without testing bit 1.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id),
            true,
            !SerializationHelper.isNull(event.parent)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        // The build path is written without any bit check, through a throwaway string table. The
        // string is therefore never shared with, or referenced by, anything else in this record.
        SerializationHelper.writeString(event.buildPath, out, new HashMap<>());
        if (BitPacker.isBitClear(header, 2)) {
            TaskStarted16Serializer.writeParent(event.parent, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readHeader(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        // A new empty list matches the throwaway map the writer used, and the string is always
        // present here.
        String buildPath = ValueReader.readString(in, new ArrayList<>());
        // Only bit 2 is tested, and a null parent comes back as null. readParent must consume
        // exactly what writeParent produced.
        ConfigurationParentRef_1_0 parent = BitPacker.isBitClear(header, 2) ? TaskStarted16Serializer.readParent(in) : null;
        return new TaskGraphCalculationStarted_1_2(id, buildPath, parent);
    }
}
