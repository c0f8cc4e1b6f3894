/*
 * Round-trips a LoadBuildFinished_1_0 through one header byte and then the id. The id is written
 * only when the header marks it present, so an event whose id is 0 costs a single byte.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.LoadBuildFinished_1_0;

/**
 * Writes the build id, only when it is non-zero.
 */
public class LoadBuildFinishedSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        LoadBuildFinished_1_0 event = (LoadBuildFinished_1_0) value;
        byte header = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonZero(event.id)), out);
        // The same bit test guards read(). A zero id is never written and comes back as the
        // literal 0 there.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readByte(in);
        return new LoadBuildFinished_1_0(BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0);
    }
}
