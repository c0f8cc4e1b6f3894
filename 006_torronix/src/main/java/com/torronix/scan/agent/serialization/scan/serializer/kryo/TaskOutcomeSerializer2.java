/*
 * Serializes MavenProjectFinished: a long id, a BuildOutcome constant and a boxed Long failure id,
 * preceded by a byte header of three flags. The outcome is written as an enum and read back
 * through BuildOutcome.values(), so that enum's declaration order is part of the format. failureId
 * is tested only for null, and the reader returns null when its bit says it was left out.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenProjectFinished;
import com.torronix.scan.model.buildevent.project.BuildOutcome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskOutcomeSerializer2 extends BaseEventSerializer {

    public MavenProjectFinished readTaskOutcome(ScanInput kin) {
        List<String> visitedStrings = new ArrayList<String>();
        return readTaskOutcomeFields(kin, visitedStrings);
    }

    public void writeTaskOutcome(MavenProjectFinished value, ScanOutput kout) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeTaskOutcomeFields(value, kout, visitedStrings);
    }




    public static void writeTaskOutcomeFields(MavenProjectFinished event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // id and outcome may be omitted, and the reader then restores 0 and SKIPPED; the outcome
        // test is on the ordinal, so an omitted outcome reads back unchanged only while SKIPPED
        // has ordinal 0.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
                (SerializationHelper.isNonZero(event.id)),
                (SerializationHelper.isNonZeroOrdinal(event.outcome)),
                (SerializationHelper.isNotNull(event.failureId))), out);


        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeEnum(event.outcome, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
            // Reached only when failureId passed the null test, so the boxed value handed to
            // writeLong is present.
            SerializationHelper.writeLong(event.failureId, out);
        }

    }

    public static MavenProjectFinished readTaskOutcomeFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);

        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        // The enum is read only when bit 1 says it was written; otherwise no bytes are consumed
        // and SKIPPED is used.
        BuildOutcome outcome = BitPacker.isBitClear(header, 1) ? ValueReader.readEnum(BuildOutcome.values(), in) : BuildOutcome.SKIPPED;
        Long failureId = BitPacker.isBitClear(header, 2) ? ValueReader.readLong(in) : null;


        return new MavenProjectFinished(
                id,
                outcome,
                failureId);
    }


    @Override
    public void write(Object value, ScanOutput kout) {
        writeTaskOutcome((MavenProjectFinished) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTaskOutcome(kin);
    }
}
