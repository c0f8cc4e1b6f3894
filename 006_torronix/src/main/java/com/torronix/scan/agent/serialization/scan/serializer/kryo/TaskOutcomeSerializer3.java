/*
 * Encodes and decodes MavenTestFinished as one header byte followed by optional id, outcome and
 * failureId payloads. writeFields packs three presence tests, writes the header, and then writes
 * each payload whose bit is clear. readFields reverses this in the same order, defaulting to 0,
 * SKIPPED or null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readEnum;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonZero;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonZeroOrdinal;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeBitSet;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeEnum;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeLong;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenTestFinished;
import com.torronix.scan.eventmodel.maven.test.MvnTestExecutionOutcome_1;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskOutcomeSerializer3 extends BaseEventSerializer {

    @Override
    public void write(Object uncastValue, ScanOutput kout) {
        writeEvent((MavenTestFinished) uncastValue, kout);
    }

    public void writeEvent(MavenTestFinished value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(final MavenTestFinished event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
        // Bits follow argument order: id 0, outcome 1, failureId 2. outcome is tested by ordinal,
        // and failureId is a Long tested for null, so a failureId of 0 still gets a payload.
        final short bitmap = packBits(isNonZero(event.id), isNonZeroOrdinal(event.outcome), isNotNull(event.failureId));
        byte bitmapHeader = writeBitSet(bitmap, out);

        if (isBitClear(bitmapHeader, 0)) {
            writeLong(event.id, out);
        }
        if (isBitClear(bitmapHeader, 1)) {
            // The enum goes out in the form readEnum expects, with MvnTestExecutionOutcome_1's
            // constant array as its lookup.
            writeEnum(event.outcome, out);
        }
        if (isBitClear(bitmapHeader, 2)) {
            writeLong(event.failureId, out);
        }
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public MavenTestFinished readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * When bits 0 and 1 are clear and bit 2 is not, two payloads are read. The result has a null
     * failureId, which is kept distinct from 0.
     */
    public static MavenTestFinished readFields(final ScanInput in, final List<String> visitedStrings) {
        short bitmapHeader = readByte(in);

        long id;
        if (isBitClear(bitmapHeader, 0)) {
            id = ValueReader.readLong(in);
        } else {
            id = 0L;
        }

        MvnTestExecutionOutcome_1 outcome;
        if (isBitClear(bitmapHeader, 1)) {
            outcome = readEnum(MvnTestExecutionOutcome_1.values(), in);
        } else {
            // The writer omits only the ordinal-0 constant, so this default round-trips only while
            // SKIPPED is that constant. Reordering MvnTestExecutionOutcome_1 changes both this match and the
            // ordinals that writeEnum and readEnum exchange.
            outcome = MvnTestExecutionOutcome_1.SKIPPED;
        }


        Long failureId;
        if (isBitClear(bitmapHeader, 2)) {
            failureId = ValueReader.readLong(in);
        } else {
            failureId = null;
        }

        return new MavenTestFinished(id, outcome, failureId);
    }
}
