/*
 * Encodes one Project_2_1 element for ProjectTreeDetailSerializer, which calls it per list entry
 * with the event's shared string state. A header byte carries four flags in packBits order:
 * projectPath at 0, children at 1, buildFile at 2 and buildFileExists at 3. Fields whose bit is
 * clear follow in that order, with the mandatory projectDir written between children and buildFile
 * through TypedValueCodec. The layout matches Project_2_2's, minus the trailing buildPath.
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
import com.torronix.scan.eventmodel.project.Project_2_1;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProjectDetailSerializer {
    /**
     * Write order is the wire order: projectPath, children, projectDir, buildFile. buildFileExists
     * has no payload because its value is the header bit itself. Adding a field here needs the
     * same read, at the same position, in readEvent, or later list elements are misread.
     */
    static void writeEvent(Project_2_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // header
        short header = packBits(isNonEmpty(event.projectPath), isNonEmpty(event.children), isNotNull(event.buildFile), isTrue(event.buildFileExists));
        // Branching uses the value writeByte returns, the same byte the reader later gets from
        // readByte.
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
    }

    /**
     * Count first, then each child as an int, which is the layout readList expects when readEvent
     * decodes it. A null entry fails with NullPointerException when unboxed.
     */
    private static void writeChildren(List<? extends Integer> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (Integer value : values) writeInt(value, out);
    }

    static Project_2_1 readEvent(ScanInput in, List<String> visitedStrings) {
        // Absent fields become "", an immutable empty list and a null buildFile; buildFileExists
        // is true exactly when bit 3 is clear. For example, a header with only bit 2 set yields a
        // null buildFile but still reads projectDir.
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
        return new Project_2_1(projectPath, children, projectDir, buildFile, buildFileExists);
    }
}
