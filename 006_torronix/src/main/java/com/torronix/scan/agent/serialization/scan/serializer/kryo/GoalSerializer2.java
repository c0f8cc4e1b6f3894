/*
 * Encodes a MavenPlugin record as a one-byte header of seven presence flags, followed by the
 * flagged fields: the long id, then six strings. Each public entry point allocates its own string
 * table and passes it to every string write or read, so all strings of one record go through the
 * same table on both sides. Reader and writer walk bits 0 to 6 in the same order, and adding a
 * field means appending a bit in both methods at the same position.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoalSerializer2 extends BaseEventSerializer {

    public MavenPlugin readGoal(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readGoalFields(kin, visitedStrings);
    }

    public void writeGoal(MavenPlugin value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeGoalFields(value, kout, visitedStrings);
    }




    public static void writeGoalFields(MavenPlugin event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // name, goalPrefix and requiredMavenVersion are tested only for null, while groupId,
        // artifactId and version use isNonEmpty; the reader's defaults below follow the same
        // split.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                (SerializationHelper.isNonZero(event.id)),
                (SerializationHelper.isNotNull(event.name)),
                (SerializationHelper.isNonEmpty(event.groupId)),
                (SerializationHelper.isNonEmpty(event.artifactId)),
                (SerializationHelper.isNonEmpty(event.version)),
                (SerializationHelper.isNotNull(event.goalPrefix)),
                (SerializationHelper.isNotNull(event.requiredMavenVersion))), out);


        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeString(event.name, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeString(event.groupId, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeString(event.artifactId, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeString(event.version, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 5)) {
            SerializationHelper.writeString(event.goalPrefix, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 6)) {
            SerializationHelper.writeString(event.requiredMavenVersion, out, visitedStrings);
        }

    }

    public static MavenPlugin readGoalFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);

        // Defaults for omitted fields are 0 for id, null for name, goalPrefix and
        // requiredMavenVersion, and the empty string for groupId, artifactId and version. A record
        // whose id is 0 therefore reads back with id 0 whether or not the writer included it.
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        String name = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : null;
        String groupId = BitPacker.isBitClear(header, 2) ? ValueReader.readString(in, visitedStrings) : "";
        String artifactId = BitPacker.isBitClear(header, 3) ? ValueReader.readString(in, visitedStrings) : "";
        String version = BitPacker.isBitClear(header, 4) ? ValueReader.readString(in, visitedStrings) : "";
        String goalPrefix = BitPacker.isBitClear(header, 5) ? ValueReader.readString(in, visitedStrings) : null;
        String requiredMavenVersion = BitPacker.isBitClear(header, 6) ? ValueReader.readString(in, visitedStrings) : null;


        // Arguments are passed positionally in the same order as the header bits, so a reordered
        // constructor would silently swap string fields.
        return new MavenPlugin(
                id,
                name,
                groupId,
                artifactId,
                version,
                goalPrefix,
                requiredMavenVersion);
    }


    @Override
    public void write(Object value, ScanOutput kout) {
        writeGoal((MavenPlugin) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readGoal(kin);
    }
}
