/*
 * Serializes a task-result event as a header byte of seven presence bits. The present fields
 * follow in bit order: id, outcome, details type, the outputs list, the warnings list and the
 * nested execution info. Lists are written as a count then items, with files going through
 * FileEntrySerializer and warnings written as strings. One visitedStrings table is passed to every
 * nested writer and reader. cachedLocally has no payload; its bit alone carries it.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.file.BzlFile;
import com.torronix.scan.bzl.test.BzlTestTargetAttemptExecutionInfo;
import com.torronix.scan.bzl.test.TaskResultEvent;
import com.torronix.scan.bzl.test.TestOutputStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.packBits;

public class TaskResultSerializer2 extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((TaskResultEvent) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public TaskResultEvent readEvent(ScanInput kin) {
        return readEventWithStrings(kin, new ArrayList<String>());
    }

    public void writeEvent(TaskResultEvent value, ScanOutput kout) {
        writeEventWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeEventWithStrings(TaskResultEvent event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // Seven flags fit the byte form of packBits. Example: id 7, outcome 0, a type for which
        // isNonZeroOrdinal is false, no outputs or warnings, not cached locally and no execution
        // info. Only bit 0 is clear, so the header is 2+4+8+16+32+64 = 126 and only the long 7
        // follows.
        byte header = SerializationHelper.writeByte(packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonZero(event.outcome),
            SerializationHelper.isNonZeroOrdinal(event.detailsProcessingOutcomeType),
            SerializationHelper.isNonEmpty(event.outputs),
            SerializationHelper.isNonEmpty(event.warnings),
            SerializationHelper.isTrue(event.cachedLocally),
            SerializationHelper.isNotNull(event.executionInfo)
        ), out);

        if (isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (isBitClear(header, 1)) {
            SerializationHelper.writeInt(event.outcome, out);
        }
        if (isBitClear(header, 2)) {
            SerializationHelper.writeEnum(event.detailsProcessingOutcomeType, out);
        }
        if (isBitClear(header, 3)) {
            writeOutputs(event.outputs, out, visitedStrings);
        }
        if (isBitClear(header, 4)) {
            writeWarnings(event.warnings, out, visitedStrings);
        }
        if (isBitClear(header, 6)) {
            // Execution info writes its own header byte and fields inline, directly after the
            // warnings.
            ExecutionInfoSerializer.writeExecutionInfo(event.executionInfo, out, visitedStrings);
        }
    }

    private static void writeOutputs(List<? extends BzlFile> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (BzlFile value : values) {
            FileEntrySerializer.writeEntry(value, out, visitedStrings);
        }
    }

    /**
     * Each warning is written with the event's shared string table, like the other strings in the
     * event.
     */
    private static void writeWarnings(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (String value : values) {
            SerializationHelper.writeString(value, out, visitedStrings);
        }
    }

    public static TaskResultEvent readEventWithStrings(ScanInput in, List<String> visitedStrings) {

        byte header = ValueReader.readByte(in);
        long id = isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        int outcome = isBitClear(header, 1) ? ValueReader.readInt(in) : 0;
        // An omitted type reads back as SKIPPED_DUE_TO_FROM_CACHE. The writer omits the type
        // whenever isNonZeroOrdinal is false, so for values to round-trip this default must be the
        // constant that check skips. values() supplies the constants in declaration order.
        TestOutputStatus detailsProcessingOutcomeType = isBitClear(header, 2) ? ValueReader.readEnum(TestOutputStatus.values(), in) : TestOutputStatus.SKIPPED_DUE_TO_FROM_CACHE;
        // Omitted outputs and warnings come back as immutable empty lists.
        List<BzlFile> outputs = isBitClear(header, 3) ? ValueReader.readList(() -> FileEntrySerializer.readEntry(in, visitedStrings), in) : Collections.emptyList();
        List<String> warnings = isBitClear(header, 4) ? ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in) : Collections.emptyList();
        // Checking bit 5 consumes no bytes, so it does not shift the stream between the warnings
        // and the execution info.
        boolean cachedLocally = isBitClear(header, 5);
        // The writer gates executionInfo with isNotNull, so any non-null info is written, even one
        // whose fields are all defaults. An omitted one reads back as null.
        BzlTestTargetAttemptExecutionInfo executionInfo = isBitClear(header, 6) ? ExecutionInfoSerializer.readExecutionInfo(in, visitedStrings) : null;

        return new TaskResultEvent(id, outcome, detailsProcessingOutcomeType, outputs, warnings, cachedLocally, executionInfo);
    }

}
