/*
 * Encodes BuildCacheLocalLoadFinished_1_0 as header bits 0 to 3 for id, hit, archiveSize and
 * failureId in field order, followed by each field whose bit is clear. The primitive id is tested
 * with isDefault and comes back as 0L when left out; the three boxed fields are tested with isNull
 * and come back null, so an archive size of zero is still written.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheLocalLoadFinished_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BuildCacheLocalLoadFinished_1_0: a header with one bit per field in field order (set when the field is null or 0 and not
 * written), then the fields written.
 */
public class BuildCacheLocalLoadFinished10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BuildCacheLocalLoadFinished_1_0 event = (BuildCacheLocalLoadFinished_1_0) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // The arguments are the presence tests in bit order 0 to 3; a change of order here has to
        // be repeated in read.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id),
            !SerializationHelper.isNull(event.hit),
            !SerializationHelper.isNull(event.archiveSize),
            !SerializationHelper.isNull(event.failureId)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeBoolean(event.hit, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeLong(event.archiveSize, out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeLong(event.failureId, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        // The header comes first; each later read is gated by the same bit the writer used, in the
        // same order.
        byte header = ValueReader.readHeader(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        // Absent hit stays null, kept apart from false.
        Boolean hit = BitPacker.isBitClear(header, 1) ? ValueReader.readBoolean(in) : null;
        Long archiveSize = BitPacker.isBitClear(header, 2) ? ValueReader.readLong(in) : null;
        Long failureId = BitPacker.isBitClear(header, 3) ? ValueReader.readLong(in) : null;
        return new BuildCacheLocalLoadFinished_1_0(id, hit, archiveSize, failureId);
    }
}
