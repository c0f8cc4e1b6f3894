/*
 * Encodes a TestOutcome as a header byte followed by its id, attempt id, outcome enum and failure
 * id, each present only when its bit is clear, and decodes them in that order. writeEvent and
 * readEvent still create a string table per event, but no field of this event is a string, so the
 * table is never consulted by these fields.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.test.TestOutcome;
import com.torronix.scan.bzl.test.TestStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestOutcomeSerializer extends BaseEventSerializer {

    public TestOutcome readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(TestOutcome value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Bit 0 guards id, bit 1 testTargetAttemptId, bit 2 outcome and bit 3 failureId. The outcome
     * flag uses isNonZeroOrdinal and is written with writeEnum, and failureId is flagged by a null
     * check.
     */
    public static void writeFields(TestOutcome event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = ValueWriter.writeByte(HeaderBits.packBits(
            ValueWriter.isNonZero(event.id),
            ValueWriter.isNonZero(event.testTargetAttemptId),
            ValueWriter.isNonZeroOrdinal(event.outcome),
            ValueWriter.isNotNull(event.failureId)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            ValueWriter.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            ValueWriter.writeLong(event.testTargetAttemptId, out);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            ValueWriter.writeEnum(event.outcome, out);
        }
        if (HeaderBits.isBitClear(header, 3)) {
            ValueWriter.writeLong(event.failureId, out);
        }
    }

    public static TestOutcome readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = HeaderBits.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        long testTargetAttemptId = HeaderBits.isBitClear(header, 1) ? ValueReader.readLong(in) : 0;
        // A skipped outcome decodes as TestStatus.SUCCESS, so the outcome round-trips only if the
        // constant the writer's ordinal check skips is SUCCESS. readEnum is given
        // TestStatus.values(), the constants in declaration order.
        TestStatus outcome = HeaderBits.isBitClear(header, 2) ? ValueReader.readEnum(TestStatus.values(), in) : TestStatus.SUCCESS;
        // A skipped failure id reads back as null rather than 0, keeping an absent failure
        // distinct from a failure id of 0.
        Long failureId = HeaderBits.isBitClear(header, 3) ? Long.valueOf(ValueReader.readLong(in)) : null;
        return new TestOutcome(
            id,
            testTargetAttemptId,
            outcome,
            failureId
        );
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((TestOutcome) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
