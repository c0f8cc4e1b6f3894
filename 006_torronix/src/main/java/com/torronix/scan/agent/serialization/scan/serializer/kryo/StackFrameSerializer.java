/*
 * Writes and reads a StackFrame's fields inline inside another record's encoding, using the
 * caller's string table and stream, and is not a standalone event serializer. The layout is one
 * header byte with five presence bits, followed by the present fields in bit order. fileRef is
 * encoded by RootedPathSerializer within the same stream, and readFields applies empty-string,
 * null or zero defaults to skipped fields.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonEmpty;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonZero;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeBitSet;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.stacktrace.StackFrame;
import com.torronix.scan.model.events.filesystem.CacheDirectory;
import java.util.List;
import java.util.Map;

public class StackFrameSerializer {

    /**
     * This method is package-private and static, so it is reached only from other serializers
     * here, which pass their own visitedStrings so the string entries stay in one table.
     */
    static void writeFields(final StackFrame event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
        // declaringClass and methodName are tested with isNonEmpty but fileName with isNotNull. On
        // read, a skipped fileName therefore becomes null, while the other two become empty
        // strings.
        final short bitmap = packBits(isNonEmpty(event.declaringClass), isNonEmpty(event.methodName), isNotNull(event.fileName), isNotNull(event.fileRef), isNonZero(event.lineNumber));
        byte bitmapHeader = writeBitSet(bitmap, out);

        if (isBitClear(bitmapHeader, 0)) {
            writeString(event.declaringClass, out, visitedStrings);
        }
        if (isBitClear(bitmapHeader, 1)) {
            writeString(event.methodName, out, visitedStrings);
        }
        if (isBitClear(bitmapHeader, 2)) {
            writeString(event.fileName, out, visitedStrings);
        }
        if (isBitClear(bitmapHeader, 3)) {
            // fileRef's own encoding is placed inline at this point, using the same string table.
            // Its bytes sit between fileName and lineNumber, and readFields must read them in that
            // position.
            RootedPathSerializer.writeFields(event.fileRef, out, visitedStrings);
        }
        if (isBitClear(bitmapHeader, 4)) {
            writeInt(event.lineNumber, out);
        }
    }

    /**
     * Reads in the same bit order as writeFields. If only bits 0 and 1 are clear, the result
     * carries the two names, a null fileName, a null fileRef and line number 0.
     */
    static StackFrame readFields(final ScanInput in, final List<String> visitedStrings) {
        short bitmapHeader = readByte(in);

        String declaringClass;
        if (isBitClear(bitmapHeader, 0)) {
            declaringClass = readString(in, visitedStrings);
        } else {
            declaringClass = "";
        }

        String methodName;
        if (isBitClear(bitmapHeader, 1)) {
            methodName = readString(in, visitedStrings);
        } else {
            methodName = "";
        }

        String fileName;
        if (isBitClear(bitmapHeader, 2)) {
            fileName = readString(in, visitedStrings);
        } else {
            fileName = null;
        }


        CacheDirectory fileRef;
        if (isBitClear(bitmapHeader, 3)) {
            // RootedPathSerializer.readFields consumes exactly what its writeFields produced and
            // returns it typed as CacheDirectory, which StackFrame's constructor accepts.
            fileRef = RootedPathSerializer.readFields(in, visitedStrings);
        } else {
            fileRef = null;
        }

        int lineNumber;
        if (isBitClear(bitmapHeader, 4)) {
            lineNumber = ValueReader.readInt(in);
        } else {
            lineNumber = 0;
        }

        return new StackFrame(declaringClass, methodName, fileName, fileRef, lineNumber);
    }
}
