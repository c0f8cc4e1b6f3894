package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.testdistribution.TestDiscoveryFinished_1_0;

/**
 * TestDiscoveryFinished_1_0: a header with one bit for the task's id (set when it is 0 and not written), then the id
 * when written.
 */
public class TestDiscoveryFinished10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        TestDiscoveryFinished_1_0 event = (TestDiscoveryFinished_1_0) value;
        byte header = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonZero(event.task)), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.task, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readHeader(in);
        return new TestDiscoveryFinished_1_0(BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L);
    }
}
