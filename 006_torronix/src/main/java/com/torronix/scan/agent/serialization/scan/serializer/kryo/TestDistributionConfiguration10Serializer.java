/*
 * Encodes a TestDistributionConfiguration_1_0 event as one header byte followed by the numeric
 * fields and requirement strings that are present, and decodes it back. The booleans
 * remoteExecutionPreferred and retryInSameJvm live only as header bits 3 and 5. Requirements are
 * written sorted so the bytes do not depend on the set's iteration order, and are read into an
 * insertion-ordered set that keeps that sorted order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.testdistribution.TestDistributionConfiguration_1_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TestDistributionConfiguration_1_0: a header with one bit per field in field order (set when the
 * field is 0, false, null or an empty set and not written), then the fields written; the
 * requirements as their count and each one in sorted order.
 */
public class TestDistributionConfiguration10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TestDistributionConfiguration_1_0 event = (TestDistributionConfiguration_1_0) value;
        Map<String, Integer> visitedStrings = new HashMap<>();
        // A null requirements set and an empty one get the same bit and both read back as an empty
        // set; the null check short-circuits so isNonEmpty never sees null.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.task),
            SerializationHelper.isNonZero(event.maxLocalExecutors),
            !SerializationHelper.isNull(event.maxRemoteExecutors),
            event.remoteExecutionPreferred,
            SerializationHelper.isNonZero(event.waitTimeout),
            event.retryInSameJvm,
            event.requirements != null && SerializationHelper.isNonEmpty(event.requirements)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeInt(event.maxLocalExecutors, out);
        }
        // maxRemoteExecutors is tested for null, not zero, so 0 is written and read back as 0
        // while null reads back as null; maxLocalExecutors at 0 is skipped and reads back as 0.
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeInt(event.maxRemoteExecutors, out);
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeLong(event.waitTimeout, out);
        }
        // The count goes before the strings, matching the readList call on the read side.
        if (BitPacker.isBitClear(header, 6)) {
            SerializationHelper.writeInt(event.requirements.size(), out);
            // Example: requirements b and a write 2, then a, then b, and read back as a set
            // iterating a, b.
            SerializationHelper.toSortedSet(event.requirements).forEach(requirement -> SerializationHelper.writeString(requirement, out, visitedStrings));
        }
    }

    @Override
    public Object read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        byte header = ValueReader.readHeader(in);
        long task = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        int maxLocalExecutors = BitPacker.isBitClear(header, 1) ? ValueReader.readInt(in) : 0;
        Integer maxRemoteExecutors = BitPacker.isBitClear(header, 2) ? ValueReader.readInt(in) : null;
        long waitTimeout = BitPacker.isBitClear(header, 4) ? ValueReader.readLong(in) : 0L;
        Set<String> requirements = BitPacker.isBitClear(header, 6)
            ? new LinkedHashSet<>(ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in))
            : Collections.emptySet();
        // Bits 3 and 5 become the two booleans here, clear meaning true, with no bytes read for
        // them.
        return new TestDistributionConfiguration_1_0(task, maxLocalExecutors, maxRemoteExecutors, BitPacker.isBitClear(header, 3), waitTimeout,
            BitPacker.isBitClear(header, 5), requirements);
    }
}
