/*
 * Encodes a collection-callback record as a header byte followed by two optional lists.
 * Participant references go through ComponentEventCodec; execution aggregates go through
 * TimingSerializer, which gives each item its own header. A list is written only when non-empty,
 * as a count followed by its items. On reading, an omitted list comes back as an immutable empty
 * list. The instance methods cast the object and hand off to the static pair, which other
 * serializers can call directly.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.CollectionCallbackData_1_0;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackExecutionAggregate_1_0;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRef_1_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.packBits;

public class ExecutionGroupSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        // Throws ClassCastException for anything other than a CollectionCallbackData_1_0.
        writeEvent((CollectionCallbackData_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public CollectionCallbackData_1_0 readEvent(ScanInput kin) {
        return readEventWithStrings(kin, new ArrayList<String>());
    }

    public void writeEvent(CollectionCallbackData_1_0 value, ScanOutput kout) {
        writeEventWithStrings(value, kout, new HashMap<String, Integer>());
    }

    public static void writeEventWithStrings(CollectionCallbackData_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // Bit 0 marks participants and bit 1 marks executions. Example: no participants and one
        // execution gives packBits(false, true) = 1, followed by the count 1 and one timing
        // record.
        byte header = SerializationHelper.writeByte(packBits(
            SerializationHelper.isNonEmpty(event.participants),
            SerializationHelper.isNonEmpty(event.executions)
        ), out);

        if (isBitClear(header, 0)) {
            writeParticipants(event.participants, out);
        }
        if (isBitClear(header, 1)) {
            writeExecutions(event.executions, out);
        }
    }

    private static void writeParticipants(List<? extends CollectionCallbackParticipantRef_1_0> values, ScanOutput out) {
        // The count precedes the items so the reader can tell where the list ends.
        SerializationHelper.writeInt(values.size(), out);
        for (CollectionCallbackParticipantRef_1_0 value : values) {
            ComponentEventCodec.write(value, out);
        }
    }

    private static void writeExecutions(List<? extends CollectionCallbackExecutionAggregate_1_0> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (CollectionCallbackExecutionAggregate_1_0 value : values) {
            TimingSerializer.writeTiming(value, out);
        }
    }

    public static CollectionCallbackData_1_0 readEventWithStrings(ScanInput in, List<String> visitedStrings) {

        byte header = ValueReader.readByte(in);
        // Participants are read before executions, matching the write order. Reading them in the
        // other order would desynchronise the stream.
        List<CollectionCallbackParticipantRef_1_0> participants = isBitClear(header, 0) ? ValueReader.readList(() -> ComponentEventCodec.read(in), in) : Collections.emptyList();
        // An omitted list becomes Collections.emptyList(), which cannot be modified.
        List<CollectionCallbackExecutionAggregate_1_0> executions = isBitClear(header, 1) ? ValueReader.readList(() -> TimingSerializer.readTiming(in), in) : Collections.emptyList();

        return new CollectionCallbackData_1_0(participants, executions);
    }

}
