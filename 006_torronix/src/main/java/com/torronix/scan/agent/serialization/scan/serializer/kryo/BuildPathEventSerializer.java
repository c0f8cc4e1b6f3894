/*
 * Converts a settings-evaluation-started event, made of an id and a build path, to and from the
 * scan stream. The instance write and read entry points cast or delegate to static methods that
 * take a string table, so other serializers can embed the same layout. The output is one header
 * byte, followed only by the fields whose header bit is clear. The reader tests the same bits in
 * the same order and fills any skipped field with 0 or the empty string.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.EvaluateSettingsStarted_1_0;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * record EvaluateSettingsStarted_1_0(
 *  long id,
 *  String buildPath) {
 * }
 */
public class BuildPathEventSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        writeBuildPathEvent((EvaluateSettingsStarted_1_0) value, kout);
    }

    public void writeBuildPathEvent(EvaluateSettingsStarted_1_0 value, ScanOutput kout) {
        // Each call creates a new table, so string references written for this event start from an
        // empty table.
        writeBuildPathEvent(value, kout, new HashMap<>());
    }

    public static void writeBuildPathEvent(EvaluateSettingsStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = WriteSupport.writeByte(HeaderBits.packBits(
                WriteSupport.isNonZero(event.id),
                WriteSupport.isNonEmpty(event.buildPath)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            WriteSupport.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            WriteSupport.writeString(event.buildPath, out, visitedStrings);
        }
    }

    public EvaluateSettingsStarted_1_0 readBuildPathEvent(ScanInput kin) {
        return readBuildPathEvent(kin, new ArrayList<>());
    }

    @Override
    public Object read(ScanInput kin) {
        return readBuildPathEvent(kin);
    }

    public static EvaluateSettingsStarted_1_0 readBuildPathEvent(ScanInput in, List<String> visitedStrings) {
        byte header = ReadSupport.readByte(in);
        // When bit 0 is set, no long follows the header and id comes back as 0 without being read.
        // For example, an event whose id was skipped but whose path is present reads the header
        // and then one string.
        long id = HeaderBits.isBitClear(header, 0) ? ReadSupport.readLong(in) : 0;
        String buildPath = HeaderBits.isBitClear(header, 1) ? ReadSupport.readString(in, visitedStrings) : "";
        return new EvaluateSettingsStarted_1_0(
                id,
                buildPath
        );

    }
}
