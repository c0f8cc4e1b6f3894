/*
 * Serializes a ProjectsLoadedExecutionStarted_1_0 event as a header byte plus an optional long id
 * and an optional buildPath string. packBits takes isNonZero(id) as position 0 and
 * isNonEmpty(buildPath) as position 1; each field's payload follows only when its bit is clear,
 * and the reader checks the same bits to decide what to consume. Missing fields come back as 0 and
 * "". Per-event string state is created in readEvent and writeEvent and threaded through the
 * static bodies.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReaders.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.isNonEmpty;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.isNonZero;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriters.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ProjectsLoadedExecutionStarted_1_0;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildPathInfoSerializer extends BaseEventSerializer {

    public ProjectsLoadedExecutionStarted_1_0 readEvent(ScanInput in) {
        return readEventBody(in, new ArrayList<String>());
    }

    public void writeEvent(ProjectsLoadedExecutionStarted_1_0 value, ScanOutput out) {
        writeEventBody(value, out, new HashMap<String, Integer>());
    }

    public static void writeEventBody(ProjectsLoadedExecutionStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // header
        short header = packBits(isNonZero(event.id), isNonEmpty(event.buildPath));
        // Later checks branch on what writeByte returns, keeping the writer's choices tied to the
        // byte the reader will later obtain from readByte.
        header = writeByte(header, out);

        // id: long (optional)
        if (isBitClear(header, 0)) writeLong(event.id, out);

        // buildPath: String (optional)
        if (isBitClear(header, 1)) writeString(event.buildPath, out, visitedStrings);
    }

    public static ProjectsLoadedExecutionStarted_1_0 readEventBody(ScanInput in, List<String> visitedStrings) {
        // Fields are consumed in header, id, buildPath order; with both bits set nothing follows
        // the header and the result is (0, "").
        short header = readByte(in);
        // id: long (optional)
        long id = isBitClear(header, 0) ? readLong(in) : 0;
        // buildPath: String (optional)
        String buildPath = isBitClear(header, 1) ? readString(in, visitedStrings) : "";
        return new ProjectsLoadedExecutionStarted_1_0(id, buildPath);
    }

    @Override
    public void write(Object value, ScanOutput out) {
        // Objects of any other class cause a ClassCastException here.
        writeEvent((ProjectsLoadedExecutionStarted_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
