/*
 * Serializes a DependencyResolutionDownloadStarted event (id, owner reference, url) behind a
 * header byte whose bits gate each field. The owner is handed to ProjectRefSerializer, which
 * writes a nested header of its own. The url goes through the per-event string table. readFields
 * undoes writeFields in the same field order, and the Object overrides cast and delegate to the
 * typed pair.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.DependencyResolutionDownloadStarted;
import com.torronix.scan.maven.resolution.DependencyDownloadOwnerRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkSerializer extends BaseEventSerializer {

    public DependencyResolutionDownloadStarted readTyped(ScanInput kin) {
        return readFields(kin, new ArrayList<String>());
    }

    public void write(DependencyResolutionDownloadStarted value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<String, Integer>());
    }

    /**
     * Worked case: id 0, owner null and url "" write only the header byte and read back as 0, null
     * and "". A non-null owner whose own fields are both zero still adds that owner's header byte.
     */
    public static void writeFields(DependencyResolutionDownloadStarted event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = WriteUtil.writeByte(HeaderBits.packBits(
                WriteUtil.isNonZero(event.id),
                WriteUtil.isNotNull(event.owner),
                WriteUtil.isNonEmpty(event.url)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            WriteUtil.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            ProjectRefSerializer.write(event.owner, out);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            WriteUtil.writeString(event.url, out, visitedStrings);
        }
    }

    public static DependencyResolutionDownloadStarted readFields(final ScanInput in, final List<String> visitedStrings) {
        byte header = ReadUtil.readHeader(in);
        long id = HeaderBits.isBitClear(header, 0) ? ReadUtil.readLong(in) : 0L;
        // A skipped owner never reaches ProjectRefSerializer. null is returned directly, matching
        // the isNotNull test on the write side.
        DependencyDownloadOwnerRef owner = HeaderBits.isBitClear(header, 1) ? ProjectRefSerializer.read(in) : null;
        String url = HeaderBits.isBitClear(header, 2) ? ReadUtil.readString(in, visitedStrings) : "";
        return new DependencyResolutionDownloadStarted(id, owner, url);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        write((DependencyResolutionDownloadStarted) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
