/*
 * Serializes DependencyResolutionDownloadFinished (id, optional size, optional failure id) as a
 * header byte followed by each field whose bit is clear. The nullable Long fields are gated on
 * null rather than zero, so a size or failure id of 0 is still written and reads back as 0, while
 * null reads back as null. readFields reads the fields in the same order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.DependencyResolutionDownloadFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFailureSerializer extends BaseEventSerializer {

    public DependencyResolutionDownloadFinished readTyped(ScanInput kin) {
        return readFields(kin, new ArrayList<String>());
    }

    public void write(DependencyResolutionDownloadFinished value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<String, Integer>());
    }

    /**
     * A zero id is skipped and reads back as 0, so id cannot tell "unset" from 0, unlike size and
     * failureId.
     */
    public static void writeFields(DependencyResolutionDownloadFinished event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = WriteUtil.writeByte(HeaderBits.packBits(
                WriteUtil.isNonZero(event.id),
                WriteUtil.isNotNull(event.size),
                WriteUtil.isNotNull(event.failureId)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            WriteUtil.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            // size uses the writeLongValue/readLongValue pair, while id and failureId use
            // writeLong/readLong. Each field must be read with the partner of the call that wrote
            // it.
            WriteUtil.writeLongValue(event.size, out);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            WriteUtil.writeLong(event.failureId, out);
        }
    }

    public static DependencyResolutionDownloadFinished readFields(final ScanInput in, final List<String> visitedStrings) {
        byte header = ReadUtil.readHeader(in);
        long id = HeaderBits.isBitClear(header, 0) ? ReadUtil.readLong(in) : 0L;
        // Long.valueOf boxes the read value because the absent case must yield null, not 0.
        Long size = HeaderBits.isBitClear(header, 1) ? Long.valueOf(ReadUtil.readLongValue(in)) : null;
        Long failureId = HeaderBits.isBitClear(header, 2) ? Long.valueOf(ReadUtil.readLong(in)) : null;
        return new DependencyResolutionDownloadFinished(id, size, failureId);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        write((DependencyResolutionDownloadFinished) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
