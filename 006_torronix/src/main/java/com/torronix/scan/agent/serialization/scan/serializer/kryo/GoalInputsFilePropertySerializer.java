package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MvnGoalInputsFileProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header bits 0 to 3 mark id, normalization, hash and roots; only the present ones follow, in
 * that order. Absent fields read back as 0, null, an empty array and an empty list.
 */
public class GoalInputsFilePropertySerializer extends BaseEventSerializer<MvnGoalInputsFileProperty> {

    @Override
    public MvnGoalInputsFileProperty read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readByte(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        String normalization = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : null;
        byte[] hash = BitPacker.isBitClear(header, 2) ? ValueReader.readBytes(in) : new byte[0];
        List<Long> roots = BitPacker.isBitClear(header, 3) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : Collections.emptyList();
        return new MvnGoalInputsFileProperty(id, normalization, hash, roots);
    }

    @Override
    public void write(MvnGoalInputsFileProperty event, ScanOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<>();
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.normalization),
            SerializationHelper.isNonEmpty(event.hash),
            SerializationHelper.isNonEmpty(event.roots)), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeString(event.normalization, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeBytes(event.hash, out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeInt(event.roots.size(), out);
            for (Long root : event.roots) {
                SerializationHelper.writeLong(root, out);
            }
        }
    }
}
