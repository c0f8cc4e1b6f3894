/*
 * Encodes one Project_2_0 element for ProjectTreeEventSerializer: a header byte with projectPath
 * at bit 0 and children at bit 1, followed by whichever of the two have their bit clear. The
 * string map or list passed in belongs to the enclosing event, so path strings share state with
 * the root project name and other elements.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readList;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.isNonEmpty;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.project.Project_2_0;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProjectNodeSerializer {
    static void writeEvent(Project_2_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // header
        short header = packBits(isNonEmpty(event.projectPath), isNonEmpty(event.children));
        // The bit checks run on the byte writeByte returns, which is the value the reader gets
        // from readByte.
        header = writeByte(header, out);

        // projectPath: String (optional)
        if (isBitClear(header, 0)) writeString(event.projectPath, out, visitedStrings);

        // children: List<Integer> (optional)
        if (isBitClear(header, 1)) writeChildren(event.children, out);
    }

    /**
     * The count is written before the ints so readList can read that many; a null Integer throws
     * NullPointerException on unboxing.
     */
    private static void writeChildren(List<? extends Integer> values, ScanOutput out) {
        writeInt(values.size(), out);
        for (Integer value : values) writeInt(value, out);
    }

    static Project_2_0 readEvent(ScanInput in, List<String> visitedStrings) {
        // Reads in header, projectPath, children order; with bit 1 not clear, children is
        // Collections.emptyList(), which rejects modification.
        short header = readByte(in);
        // projectPath: String (optional)
        String projectPath = isBitClear(header, 0) ? readString(in, visitedStrings) : "";
        // children: List<Integer> (optional)
        List<Integer> children = isBitClear(header, 1) ? readList(() -> readInt(in), in) : Collections.<Integer>emptyList();
        return new Project_2_0(projectPath, children);
    }
}
