/*
 * Encodes a TestExecutorReleased_1_0 event as a header byte with one bit each for the task and
 * executor ids, followed by whichever ids are nonzero, and decodes it the same way.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.test.TestExecutorReleased_1_0;

/**
 * TestExecutorReleased_1_0: a header with one bit per field in field order (set when the field is 0 and not
 * written), then the fields written.
 */
public class TestExecutorReleased10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TestExecutorReleased_1_0 event = (TestExecutorReleased_1_0) value;
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.task),
            SerializationHelper.isNonZero(event.id)
        ), out);
        // Example: task 0 and id 12 write the header and the long 12; the reader, seeing bit 0
        // set, returns task 0 and then reads 12 as the id.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeLong(event.id, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readHeader(in);
        // Reads must follow write order, task before id, because absent values leave no bytes to
        // mark their place.
        long task = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        long id = BitPacker.isBitClear(header, 1) ? ValueReader.readLong(in) : 0;
        return new TestExecutorReleased_1_0(task, id);
    }
}
