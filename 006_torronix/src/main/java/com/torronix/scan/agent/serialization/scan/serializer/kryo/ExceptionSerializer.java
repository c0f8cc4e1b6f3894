/*
 * Encodes one Exception record as a header byte flagging which of five fields carry a value. The
 * fields follow in a fixed order: class name, message, stack-trace id, cause ids and class-level
 * annotation strings. ExceptionGroupSerializer calls write and read once per map entry and passes
 * its string table along, so strings here share one table with the rest of the group.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.exception.Exception;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExceptionSerializer {

    /**
     * Presence rules differ by field. className is skipped when empty and reads back as "".
     * message is skipped only when null and reads back as null, so an empty message survives as
     * "". stackTrace is skipped when 0. Either list is skipped when empty and reads back as an
     * immutable empty list.
     */
    static void write(Exception event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = WriteUtil.writeByte(HeaderBits.packBits(
                WriteUtil.isNonEmpty(event.className),
                WriteUtil.isNotNull(event.message),
                WriteUtil.isNonZero(event.stackTrace),
                WriteUtil.isNonEmpty(event.causes),
                WriteUtil.isNonEmpty(event.classLevelAnnotations)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            WriteUtil.writeString(event.className, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            WriteUtil.writeString(event.message, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            WriteUtil.writeLong(event.stackTrace, out);
        }
        if (HeaderBits.isBitClear(header, 3)) {
            writeCauses(event.causes, out);
        }
        if (HeaderBits.isBitClear(header, 4)) {
            writeClassLevelAnnotations(event.classLevelAnnotations, out, visitedStrings);
        }
    }

    /**
     * Cause ids keep their list order and are not sorted, so read restores them in the same
     * sequence. A list of n causes costs one int plus n longs.
     */
    private static void writeCauses(List<? extends Long> values, ScanOutput out) {
        WriteUtil.writeInt(values.size(), out);
        for (Long value : values) {
            WriteUtil.writeLong(value, out);
        }
    }

    private static void writeClassLevelAnnotations(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteUtil.writeInt(values.size(), out);
        for (String value : values) {
            WriteUtil.writeString(value, out, visitedStrings);
        }
    }

    /**
     * Fields are read in bit order 0 to 4 to match write. Each absent field takes the default that
     * write treats as absent, so a skipped field round-trips to an equal value.
     */
    static Exception read(final ScanInput in, final List<String> visitedStrings) {
        byte header = ReadUtil.readHeader(in);
        String className = HeaderBits.isBitClear(header, 0) ? ReadUtil.readString(in, visitedStrings) : "";
        String message = HeaderBits.isBitClear(header, 1) ? ReadUtil.readString(in, visitedStrings) : null;
        long stackTrace = HeaderBits.isBitClear(header, 2) ? ReadUtil.readLong(in) : 0L;
        List<Long> causes = HeaderBits.isBitClear(header, 3)
                ? ReadUtil.readList(() -> ReadUtil.readLong(in), in)
                : Collections.<Long>emptyList();
        List<String> classLevelAnnotations = HeaderBits.isBitClear(header, 4)
                ? ReadUtil.readList(() -> ReadUtil.readString(in, visitedStrings), in)
                : Collections.<String>emptyList();
        return new Exception(className, message, stackTrace, causes, classLevelAnnotations);
    }
}
