/*
 * Converts LoadProjectsStarted_1_0 to and from the stream. The instance entry points start each
 * event with a new string table. The static pair can be reused with a shared table by enclosing
 * serializers.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.LoadProjectsStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a LoadProjectsStarted_1_0 exactly like BuildPathEvent: header bits for id and buildPath, then
 * the present fields.
 */
public class ProjectPathSerializer extends BaseEventSerializer {

    public LoadProjectsStarted_1_0 readEvent(ScanInput kin) {
        return ProjectPathSerializer.readFields(kin, new ArrayList<>());
    }

    public void writeEvent(LoadProjectsStarted_1_0 value, ScanOutput kout) {
        ProjectPathSerializer.writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(LoadProjectsStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit 0 comes from isNonZero on id and bit 1 from isNonEmpty on buildPath. An id of 0 and
        // an empty path are therefore written as header bits only.
        byte bits = ValueWriter.writeByte(BitFlags.packBits(ValueWriter.isNonZero(event.id), ValueWriter.isNonEmpty(event.buildPath)), out);

        if (BitFlags.isBitClear(bits, 0)) {
            ValueWriter.writeLong(event.id, out);
        }
        if (BitFlags.isBitClear(bits, 1)) {
            ValueWriter.writeString(event.buildPath, out, visitedStrings);
        }
    }

    public static LoadProjectsStarted_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);

        // With both bits set, nothing follows the header byte, and the event decodes as id 0 with
        // buildPath "".
        long id = BitFlags.isBitClear(bits, 0)
                ? ValueReader.readLong(in)
                : 0;
        String buildPath = BitFlags.isBitClear(bits, 1)
                ? ValueReader.readString(in, visitedStrings)
                : "";

        return new LoadProjectsStarted_1_0(id, buildPath);
    }

    /**
     * The cast is unchecked; other types throw ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((LoadProjectsStarted_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
