/*
 * Writes and reads one Exception_3_0 as a header byte followed by whichever of its six fields are
 * present, in field order. It has no instance state: both static methods take a string table from
 * the caller, so the strings of several exceptions written in sequence can share one table,
 * provided they are read back in the same sequence with the matching list. Presence bits go
 * through HeaderBits and values through WriteSupport and ReadSupport.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.exception.Exception_3_0;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One exception of an exception group, laid out as ExceptionDataSerializer lays out Exception_2_0,
 * except that the stack trace and the causes are ids (longs) into the group's maps.
 */
public class ThrowableInfoSerializer {

    /**
     * Package-private and static, so a serializer in this package that owns the output and the
     * string table calls it.
     */
    static void writeThrowableInfo(Exception_3_0 event, ScanOutput out, Map<String, Integer> stringRefs) {
        // className is tested for emptiness and message only for null, so an empty message is
        // written while an empty className is not.
        byte header = WriteSupport.writeByte(HeaderBits.packBits(
                WriteSupport.isNonEmpty(event.className),
                WriteSupport.isNotNull(event.message),
                WriteSupport.isNonZero(event.stackTrace),
                WriteSupport.isNonEmpty(event.causes),
                WriteSupport.isNonEmpty(event.metadata),
                WriteSupport.isNonEmpty(event.classLevelAnnotations)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            WriteSupport.writeString(event.className, out, stringRefs);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            WriteSupport.writeString(event.message, out, stringRefs);
        }
        // A stack trace id of 0 is treated as absent and read back as 0.
        if (HeaderBits.isBitClear(header, 2)) {
            WriteSupport.writeLong(event.stackTrace, out);
        }
        // Causes are a count then that many longs in list order, the count-first form the reader's
        // readList consumes.
        if (HeaderBits.isBitClear(header, 3)) {
            WriteSupport.writeInt(event.causes.size(), out);
            for (Long cause : event.causes) {
                WriteSupport.writeLong(cause, out);
            }
        }
        if (HeaderBits.isBitClear(header, 4)) {
            // Each metadata entry writes key then value, both through the shared string table.
            WriteSupport.writeMap(event.metadata, k -> WriteSupport.writeString(k, out, stringRefs), v -> WriteSupport.writeString(v, out, stringRefs), out);
        }
        if (HeaderBits.isBitClear(header, 5)) {
            WriteSupport.writeInt(event.classLevelAnnotations.size(), out);
            for (String annotation : event.classLevelAnnotations) {
                WriteSupport.writeString(annotation, out, stringRefs);
            }
        }
    }

    /**
     * The list passed in must hold the strings read so far from the same stream, in the order the
     * writer's map recorded them.
     */
    static Exception_3_0 readThrowableInfo(ScanInput in, List<String> stringRefs) {
        byte header = ReadSupport.readByte(in);
        // An absent className reads back as an empty string and an absent message as null,
        // matching the writer's isNonEmpty and isNotNull tests.
        String className = HeaderBits.isBitClear(header, 0) ? ReadSupport.readString(in, stringRefs) : "";
        String message = HeaderBits.isBitClear(header, 1) ? ReadSupport.readString(in, stringRefs) : null;
        long stackTrace = HeaderBits.isBitClear(header, 2) ? ReadSupport.readLong(in) : 0;
        // Absent lists and maps decode as immutable empty collections rather than null.
        List<Long> causes = HeaderBits.isBitClear(header, 3) ? ReadSupport.readList(() -> ReadSupport.readLong(in), in) : Collections.<Long>emptyList();
        Map<String, String> metadata = HeaderBits.isBitClear(header, 4) ? ReadSupport.readNullableMap(() -> ReadSupport.readString(in, stringRefs), () -> ReadSupport.readString(in, stringRefs), in) : Collections.<String, String>emptyMap();
        List<String> classLevelAnnotations = HeaderBits.isBitClear(header, 5) ? ReadSupport.readList(() -> ReadSupport.readString(in, stringRefs), in) : Collections.<String>emptyList();
        return new Exception_3_0(className, message, stackTrace, causes, metadata, classLevelAnnotations);
    }
}
