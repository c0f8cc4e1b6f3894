/*
 * Encodes one stack frame as a flag byte for declaringClass, methodName, fileName and lineNumber,
 * followed by each present field in that order. The three strings pass through the caller's string
 * table, and the line number is an int. Read mirrors the order, giving null for missing strings
 * and 0 for a missing line number.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.exception.SbtStackFrame_1_0;

import java.util.List;
import java.util.Map;

public class SbtStackFrameSerializer {

    /**
     * Takes the caller's string table, so class or method names repeated across frames of one
     * event go into one table.
     */
    static void writeStackFrame(SbtStackFrame_1_0 event, EventOutput out, Map<String, Integer> visitedStrings) {
        byte flags = FieldWriter.write(
            BitFlags.of(
                // declaringClass
                FieldWriter.flag(event.declaringClass),
                // methodName
                FieldWriter.flag(event.methodName),
                // fileName
                FieldWriter.flag((Object) event.fileName),
                // lineNumber
                FieldWriter.flag(event.lineNumber)
            )
            , out);
        if (BitFlags.isBitClear((short)flags, 0)) {
            // declaringClass
            FieldWriter.writeString(event.declaringClass, out, visitedStrings);
        }
        if (BitFlags.isBitClear((short)flags, 1)) {
            // methodName
            FieldWriter.writeString(event.methodName, out, visitedStrings);
        }
        if (BitFlags.isBitClear((short)flags, 2)) {
            // fileName
            FieldWriter.writeString(event.fileName, out, visitedStrings);
        }
        if (BitFlags.isBitClear((short)flags, 3)) {
            // lineNumber
            FieldWriter.write(event.lineNumber, out);
        }
    }

    static SbtStackFrame_1_0 readStackFrame(ScanInput in, List<String> visitedStrings) {
        byte flags = FieldReader.readByte(in);
        // A missing line number and an explicit 0 read back the same, since a set bit 3 also
        // yields 0.
        return new SbtStackFrame_1_0(
            BitFlags.isBitClear(flags, 0) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 2) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 3) ? FieldReader.readInt(in) : 0);
    }
}
