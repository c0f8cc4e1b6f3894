/*
 * Reads and writes one StackFrame_1_1 through package-private static methods that take the string
 * table from the caller, so frames share it with the enclosing record. A header byte holds five
 * bits, for declaringClass, methodName, fileName, lineNumber and fileRef. Each field follows only
 * when its bit is clear, and the reader tests the same bits in the same order. The fileRef value
 * is handed to TypedValueCodec with the same table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.exception.StackFrame_1_1;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;

import java.util.List;
import java.util.Map;

public class ExtendedStackTraceElementSerializer {

    // package
    static void writeFields(StackFrame_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // fileRef and the frame's strings all use the caller's visitedStrings. The writes here,
        // declaringClass through fileRef, must therefore stay in the same order as the reads in
        // readFields.
        short header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.declaringClass),
            SerializationHelper.isNonEmpty(event.methodName),
            SerializationHelper.isNotNull(event.fileName),
            SerializationHelper.isNonZero(event.lineNumber),
            SerializationHelper.isNotNull(event.fileRef)
            ),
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
        if (BitPacker.isBitClear(header, 4)) {
            TypedValueCodec.write(event.fileRef, out, visitedStrings);
        }
    }

    // package
    static StackFrame_1_1 readFields(ScanInput in, final List<String> visitedStrings) {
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

        // fileRef is read last, after lineNumber, because TypedValueCodec.write runs last on the
        // writer side.
        FileRef_1_0 fileRef;
        if (BitPacker.isBitClear(header, 4)) {
            fileRef = TypedValueCodec.read(in, visitedStrings);
        } else {
            fileRef = null;
        }

        return new StackFrame_1_1(
            declaringClass, methodName, fileName, lineNumber, fileRef
        );
    }
}
