/*
 * Reads and writes one StackFrame_1_0 through package-private static methods that take the
 * caller's string table. A header byte with four bits, for declaringClass, methodName, fileName
 * and lineNumber, comes first, and each field follows only when its bit is clear. The layout
 * matches ExtendedStackTraceElementSerializer without the fifth bit and the file reference.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.exception.StackFrame_1_0;

import java.util.List;
import java.util.Map;

public class StackTraceElementSerializer {

    // package
    static void writeFields(StackFrame_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        short header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.declaringClass),
            SerializationHelper.isNonEmpty(event.methodName),
            SerializationHelper.isNotNull(event.fileName),
            SerializationHelper.isNonZero(event.lineNumber)),
            out
        );

        if (BitPacker.isBitClear(header, 0)) {
        SerializationHelper.writeString(event.declaringClass, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
        SerializationHelper.writeString(event.methodName, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
        SerializationHelper.writeString(event.fileName, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeInt(event.lineNumber, out);
        }
    }

    // package
    static StackFrame_1_0 readFields(ScanInput in, final List<String> visitedStrings) {
        // Bits are tested in writer order, 0 to 3. An omitted declaringClass or methodName becomes
        // "", an omitted fileName becomes null, and an omitted lineNumber becomes 0. For example,
        // a header with only bit 3 set reads three strings and leaves lineNumber at 0.
        short header = ValueReader.readByte(in);

        String declaringClass = BitPacker.isBitClear(header, 0)
            ? ValueReader.readString(in, visitedStrings)
            : "";

        String methodName = BitPacker.isBitClear(header, 1)
            ? ValueReader.readString(in, visitedStrings)
            : "";

        String fileName = BitPacker.isBitClear(header, 2)
            ? ValueReader.readString(in, visitedStrings)
            : null;

        int lineNumber = BitPacker.isBitClear(header, 3)
            ? ValueReader.readInt(in)
            : 0;

        return new StackFrame_1_0(
            declaringClass, methodName, fileName, lineNumber
        );
    }
}
