package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MvnDependencyResolutionStarted;
import com.torronix.scan.eventmodel.ScriptApplicationFinished_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes MvnDependencyResolutionStarted as a header byte and up to two longs.
 */
public class ProjectIdSerializer extends BaseEventSerializer {

    public MvnDependencyResolutionStarted readTyped(ScanInput kin) {
        return readFields(kin, new ArrayList<String>());
    }

    public void write(MvnDependencyResolutionStarted value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<String, Integer>());
    }

    /**
     * Each long is left out when zero and reads back as 0, so a MvnDependencyResolutionStarted with both fields zero
     * takes only the header byte. id comes before projectId, and readFields must read them in that
     * order.
     */
    public static void writeFields(MvnDependencyResolutionStarted event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = WriteUtil.writeByte(HeaderBits.packBits(
                WriteUtil.isNonZero(event.id),
                WriteUtil.isNonZero(event.projectId)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            WriteUtil.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            WriteUtil.writeLong(event.projectId, out);
        }
    }

    public static MvnDependencyResolutionStarted readFields(final ScanInput in, final List<String> visitedStrings) {
        byte header = ReadUtil.readHeader(in);
        long id = HeaderBits.isBitClear(header, 0) ? ReadUtil.readLong(in) : 0L;
        long projectId = HeaderBits.isBitClear(header, 1) ? ReadUtil.readLong(in) : 0L;
        return new MvnDependencyResolutionStarted(id, projectId);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        write((MvnDependencyResolutionStarted) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }

    /**
     * The id is written as a bare long with no header byte, so a zero id still takes space on the
     * stream.
     */
    public static class IdOnly extends BaseEventSerializer {

        public ScriptApplicationFinished_1_0 readValue(ScanInput in) {
            return readFields(in, new ArrayList<String>());
        }

        public void write(ScriptApplicationFinished_1_0 value, ScanOutput out) {
            IdOnly.writeFields(value, out, new HashMap<String, Integer>());
        }

        public static void writeFields(ScriptApplicationFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
            SerializationHelper.writeLong(event.id, out);
        }

        /**
         * visitedStrings goes unused. The parameter keeps the signature shared with serializers
         * that have string fields.
         */
        public static ScriptApplicationFinished_1_0 readFields(ScanInput in, final List<String> visitedStrings) {
            long id = ValueReader.readLong(in);

            return new ScriptApplicationFinished_1_0(
                id
            );
        }

        @Override
        public void write(Object obj, ScanOutput out) {
            write((ScriptApplicationFinished_1_0) obj, out);
        }

        @Override
        public Object read(ScanInput in) {
            return readValue(in);
        }
    }
}
