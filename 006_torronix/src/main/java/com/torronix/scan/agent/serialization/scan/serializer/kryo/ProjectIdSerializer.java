package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.ProjectId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes ProjectId as a header byte and up to two longs.
 */
public class ProjectIdSerializer extends BaseEventSerializer {

    public ProjectId readTyped(ScanInput kin) {
        return readFields(kin, new ArrayList<String>());
    }

    public void write(ProjectId value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<String, Integer>());
    }

    /**
     * Each long is left out when zero and reads back as 0, so a ProjectId with both fields zero
     * takes only the header byte. id comes before projectId, and readFields must read them in that
     * order.
     */
    public static void writeFields(ProjectId event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = WriteUtil.writeByte(HeaderBits.packBits(
                WriteUtil.isNonZero(event.id),
                WriteUtil.isNonZero(event.projectId)
        ), out);
        if (HeaderBits.isBitSet(header, 0)) {
            WriteUtil.writeLong(event.id, out);
        }
        if (HeaderBits.isBitSet(header, 1)) {
            WriteUtil.writeLong(event.projectId, out);
        }
    }

    public static ProjectId readFields(final ScanInput in, final List<String> visitedStrings) {
        byte header = ReadUtil.readHeader(in);
        long id = HeaderBits.isBitSet(header, 0) ? ReadUtil.readLong(in) : 0L;
        long projectId = HeaderBits.isBitSet(header, 1) ? ReadUtil.readLong(in) : 0L;
        return new ProjectId(id, projectId);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        write((ProjectId) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
