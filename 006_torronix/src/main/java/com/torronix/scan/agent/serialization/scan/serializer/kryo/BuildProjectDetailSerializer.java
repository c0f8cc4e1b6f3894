/*
 * Encodes one Project_2_2 element of a project structure; it has no public entry point and is
 * called once per element by BuildProjectTreeSerializer with that event's shared string state. A
 * header byte holds five flags in packBits argument order: projectPath at 0, children at 1,
 * buildFile at 2, buildFileExists at 3 and buildPath at 4. projectDir has no flag and is always
 * written through TypedValueCodec between children and buildFile, so the reader must consume it at
 * that exact point.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readList;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.isNonEmpty;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.isTrue;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.eventmodel.project.Project_2_2;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BuildProjectDetailSerializer {
    /**
     * Field order here is the wire order: projectPath, children, projectDir, buildFile, buildPath.
     * Moving any write, or adding a field without the matching read in readEvent, misaligns this
     * element and every element after it in the enclosing list. Bit 3 stores buildFileExists
     * itself, so that boolean adds no payload bytes.
     */
    static void writeEvent(Project_2_2 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // header
        short header = packBits(isNonEmpty(event.projectPath), isNonEmpty(event.children), isNotNull(event.buildFile), isTrue(event.buildFileExists), isNonEmpty(event.buildPath));
        header = writeByte(header, out);

        // projectPath: String (optional)
        if (isBitClear(header, 0)) writeString(event.projectPath, out, visitedStrings);

        // children: List<Integer> (optional)
        if (isBitClear(header, 1)) writeChildren(event.children, out);

        // projectDir: FileRef (mandatory)
        TypedValueCodec.write(event.projectDir, out, visitedStrings);

        // buildFile: FileRef (optional)
        if (isBitClear(header, 2)) TypedValueCodec.write(event.buildFile, out, visitedStrings);

        // buildFileExists: boolean (carried by header bit 3 only)

        // buildPath: String (optional)
        if (isBitClear(header, 4)) writeString(event.buildPath, out, visitedStrings);

    }

    /**
     * Writes the element count, then each Integer as an int; readEvent reads this back through
     * readList, so both sides rely on the count-then-elements layout. A null element throws
     * NullPointerException when it is unboxed for writeInt.
     */
    private static void writeChildren(List<? extends Integer> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (Integer value : values) writeInt(value, out);
    }

    static Project_2_2 readEvent(ScanInput in, List<String> visitedStrings) {
        // Absent optionals are rebuilt as "", an immutable empty list and a null buildFile.
        // buildFileExists is true exactly when bit 3 is clear, matching the isTrue flag packed at
        // position 3 by writeEvent.
        short header = readByte(in);
        // projectPath: String (optional)
        String projectPath = isBitClear(header, 0) ? readString(in, visitedStrings) : "";
        // children: List<Integer> (optional)
        List<Integer> children = isBitClear(header, 1) ? readList(() -> readInt(in), in) : Collections.<Integer>emptyList();
        // projectDir: FileRef (mandatory)
        FileRef_1_0 projectDir = TypedValueCodec.read(in, visitedStrings);
        // buildFile: FileRef (optional)
        FileRef_1_0 buildFile = isBitClear(header, 2) ? TypedValueCodec.read(in, visitedStrings) : null;
        // buildFileExists: boolean (carried by header bit 3 only)
        boolean buildFileExists = isBitClear(header, 3);
        // buildPath: String (optional)
        String buildPath = isBitClear(header, 4) ? readString(in, visitedStrings) : "";
        return new Project_2_2(projectPath, children, projectDir, buildFile, buildFileExists, buildPath);
    }
}
