package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.FailureEvent;
import com.torronix.scan.model.event.failure.FailureInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailureEventSerializer2 extends BaseEventSerializer<FailureEvent> {
    @Override
    public FailureEvent read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(FailureEvent value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Bit 0 guards the id and bit 1 the failure. The id goes through writeLong, so the reader must
     * use readLong. The exception list shares this event's visitedStrings table.
     */
    public static void writeFields(FailureEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.failure)), out
        );

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
        }
    }

    public static FailureEvent readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        // An omitted id reads back as 0 and an omitted failure as null.
        long id = BitPacker.isBitClear((short) header, 0) ? ValueReader.readLong(in) : 0L;
        FailureInfo failure = BitPacker.isBitClear((short) header, 1) ? ExceptionListSerializer.readExceptionList(in, visitedStrings) : null;
        return new FailureEvent(id, failure);
    }
}
