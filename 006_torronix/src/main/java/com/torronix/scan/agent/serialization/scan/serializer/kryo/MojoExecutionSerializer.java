/*
 * Serializes MvnGoalExecutionStarted as one header byte whose bits 0 to 6 say which of its seven
 * fields follow, then only those fields in a fixed order. A field at its default value is left
 * out. The defaults are zero for id, projectId and pluginId, an empty string for name, executionId
 * and mojoClassName, and null for buildPhase. readFields restores those same defaults for any
 * field that was left out.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.buildevent.MvnGoalExecutionStarted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MojoExecutionSerializer extends BaseEventSerializer {

    public MvnGoalExecutionStarted readEvent(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        List<String> visitedStrings = new ArrayList<>();

        return readFields(kin, visitedStrings);
    }

    @Override
    public void write(Object value, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // The cast throws ClassCastException for any other type, before anything is written.
        MvnGoalExecutionStarted obj = (MvnGoalExecutionStarted) value;

        writeEvent(obj, kout);
    }

    public void writeEvent(MvnGoalExecutionStarted obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // this is just a temporary container for strings
        Map<String, Integer> visitedStrings = new HashMap<>();

        writeFields(obj, kout, visitedStrings);
    }

    public static MvnGoalExecutionStarted readFields(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin, List<String> visitedStrings) {
        byte header = ValueReader.readByte(kin);

        // Example: id 5, empty name and executionId, projectId 2, and every other field at its
        // default. Only bits 0 and 3 select a value, so the stream is the header plus two longs,
        // and reading returns 5, "", "", 2 and the defaults.
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(kin) : 0;
        String name = BitPacker.isBitClear((short) header, 1) ? ValueReader.readString(kin, visitedStrings) : "";
        String executionId = BitPacker.isBitClear((short) header, 2) ? ValueReader.readString(kin, visitedStrings) : "";
        long projectId = BitPacker.isBitClear((short) header, 3) ? ValueReader.readLong(kin) : 0;
        String mojoClassName = BitPacker.isBitClear((short) header, 4) ? ValueReader.readString(kin, visitedStrings) : "";
        long pluginId = BitPacker.isBitClear((short) header, 5) ? ValueReader.readLong(kin) : 0;
        // Unlike the other strings, buildPhase falls back to null, so an empty buildPhase is still
        // written and comes back as "" rather than null.
        String buildPhase = BitPacker.isBitClear((short) header, 6) ? ValueReader.readString(kin, visitedStrings) : null;

        return new MvnGoalExecutionStarted(
                id,
                name,
                executionId,
                projectId,
                mojoClassName,
                pluginId,
                buildPhase
        );
    }

    public static void writeFields(MvnGoalExecutionStarted obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) {
        // The checks follow the bit indexes tested below in order. Inserting one shifts every
        // later bit, and bytes written before that change would no longer read back.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                SerializationHelper.isNonZero(obj.id),
                SerializationHelper.isNonEmpty(obj.name),
                SerializationHelper.isNonEmpty(obj.executionId),
                SerializationHelper.isNonZero(obj.projectId),
                SerializationHelper.isNonEmpty(obj.mojoClassName),
                SerializationHelper.isNonZero(obj.pluginId),
                SerializationHelper.isNotNull(obj.buildPhase)
        ), kout);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(obj.id, kout);
        }

        if (BitPacker.isBitClear((short) header, 1)) {
            // Strings go through the per-event visitedStrings map; the reader passes its list
            // through readString in the same field order.
            SerializationHelper.writeString(obj.name, kout, visitedStrings);
        }

        if (BitPacker.isBitClear((short) header, 2)) {
            SerializationHelper.writeString(obj.executionId, kout, visitedStrings);
        }

        if (BitPacker.isBitClear((short) header, 3)) {
            SerializationHelper.writeLong(obj.projectId, kout);
        }

        if (BitPacker.isBitClear((short) header, 4)) {
            SerializationHelper.writeString(obj.mojoClassName, kout, visitedStrings);
        }

        if (BitPacker.isBitClear((short) header, 5)) {
            SerializationHelper.writeLong(obj.pluginId, kout);
        }

        if (BitPacker.isBitClear((short) header, 6)) {
            SerializationHelper.writeString(obj.buildPhase, kout, visitedStrings);
        }
    }

    @Override
    public Object read(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        return readEvent(kin);
    }
}
