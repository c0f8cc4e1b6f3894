/*
 * Encodes a BzlTargetCompletedOutputGroup as a header byte, an optional name and an optional list
 * of long ids, with no event entry points of its own. TaskResultSerializer calls writeFields and
 * readFields once per output group, passing its own string table so group names share the task
 * result's table. A skipped name reads back as an empty string and a skipped list as an immutable
 * empty list.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.target.BzlTargetCompletedOutputGroup;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FileSetSerializer {

    static void writeFields(BzlTargetCompletedOutputGroup event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = ValueWriter.writeByte(HeaderBits.packBits(
            ValueWriter.isNonEmpty(event.name),
            ValueWriter.isNonEmpty(event.fileSets)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            ValueWriter.writeString(event.name, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            writeIds(event.fileSets, out);
        }
    }

    /**
     * Writes the count as an int and then each id as a long, the layout readFields decodes through
     * readList and readLong.
     */
    private static void writeIds(List<? extends Long> values, ScanOutput out) {
        ValueWriter.writeInt(values.size(), out);
        for (Long value : values) {
            ValueWriter.writeLong(value, out);
        }
    }

    static BzlTargetCompletedOutputGroup readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        String name = HeaderBits.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        List<Long> fileSets = HeaderBits.isBitClear(header, 1) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : Collections.emptyList();
        return new BzlTargetCompletedOutputGroup(
            name,
            fileSets
        );
    }

}
