/*
 * Stores the hardware event as one int, the processor count, with no header, and reads it straight
 * back into a new Hardware_1_0.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.Hardware_1_0;

/**
 * Writes the processor count alone, as the Maven hardware event does.
 */
public class HardwareSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        // No header bit lets a zero count be skipped, so the int is always present.
        SerializationHelper.writeInt(((Hardware_1_0) value).numProcessors, out);
    }

    @Override
    public Object read(ScanInput in) {
        return new Hardware_1_0(ValueReader.readInt(in));
    }
}
