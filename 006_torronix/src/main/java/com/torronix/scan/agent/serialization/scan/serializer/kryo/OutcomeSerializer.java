/*
 * Encodes a test-target-finished record as a header byte followed by the long id and the int
 * outcome, each present only when non-zero. Reading restores zero for any omitted field, so a zero
 * value round-trips while writing no payload bytes. The instance methods cast the object and
 * delegate to the static pair.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.test.BzlTestTargetFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.packBits;

public class OutcomeSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((BzlTestTargetFinished) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public BzlTestTargetFinished readEvent(ScanInput kin) {
        return readEventWithStrings(kin, new ArrayList<String>());
    }

    public void writeEvent(BzlTestTargetFinished value, ScanOutput kout) {
        writeEventWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeEventWithStrings(BzlTestTargetFinished event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // Example: id 42 and outcome 0 give packBits(true, false) = 2, so only the long follows
        // the header.
        byte header = SerializationHelper.writeByte(packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonZero(event.outcome)
        ), out);

        if (isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (isBitClear(header, 1)) {
            SerializationHelper.writeInt(event.outcome, out);
        }
    }

    public static BzlTestTargetFinished readEventWithStrings(ScanInput in, List<String> visitedStrings) {

        byte header = ValueReader.readByte(in);
        // Reads must follow the write order: the long id comes before the int outcome.
        long id = isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        int outcome = isBitClear(header, 1) ? ValueReader.readInt(in) : 0;

        return new BzlTestTargetFinished(id, outcome);
    }

}
