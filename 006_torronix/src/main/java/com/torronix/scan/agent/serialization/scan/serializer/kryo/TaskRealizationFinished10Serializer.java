/*
 * Writes and reads a TaskRealizationFinished_1_0 event as its id alone, with no header byte, so
 * the reader must consume exactly one long for each event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.TaskRealizationFinished_1_0;

/**
 * TaskRealizationFinished_1_0: its id alone.
 */
public class TaskRealizationFinished10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        // An id of 0 is still written in full here, unlike the header-based serializers that skip
        // zero values, so read must always consume the long.
        SerializationHelper.writeLong(((TaskRealizationFinished_1_0) value).id, out);
    }

    @Override
    public Object read(ScanInput in) {
        return new TaskRealizationFinished_1_0(ValueReader.readLong(in));
    }
}
