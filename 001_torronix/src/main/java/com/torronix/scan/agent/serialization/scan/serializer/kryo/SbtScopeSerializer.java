/*
 * Writes and reads an sbt scope as a nested value inside a scoped key rather than as an event of
 * its own, so it takes the caller's string table instead of making one. A flag byte marks refType,
 * refId, configuration and task, and each present field follows in that order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.task.SbtReference_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtScope_1_0;

import java.util.List;
import java.util.Map;

public class SbtScopeSerializer  {

    static void writeScope(SbtScope_1_0 event, EventOutput out, Map<String, Integer> visitedStrings) {
        byte flags = FieldWriter.write(
            BitFlags.of(
                // refType
                FieldWriter.flag(event.refType),
                // refId
                FieldWriter.flag(event.refId),
                // configuration
                FieldWriter.flag((Object) event.configuration),
                // task
                FieldWriter.flag((Object) event.task)
            )
            , out);
        // refType goes through the generic write and is decoded by readEnum against
        // SbtReference_1_0.values().
        if (BitFlags.isBitClear((short)flags, 0)) {
            // refType
            FieldWriter.write(event.refType, out);
        }
        if (BitFlags.isBitClear((short)flags, 1)) {
            // refId
            FieldWriter.writeId(event.refId, out);
        }
        // configuration and task go through the caller's string table, shared with everything else
        // written for the same event.
        if (BitFlags.isBitClear((short)flags, 2)) {
            // configuration
            FieldWriter.writeString(event.configuration, out, visitedStrings);
        }
        if (BitFlags.isBitClear((short)flags, 3)) {
            // task
            FieldWriter.writeString(event.task, out, visitedStrings);
        }
    }

    static SbtScope_1_0 readScope(ScanInput in, List<String> visitedStrings) {
        byte flags = FieldReader.readByte(in);
        // refId is boxed to Long so a missing id reads as null, unlike project ids where a missing
        // id becomes 0.
        return new SbtScope_1_0(
            BitFlags.isBitClear(flags, 0) ? FieldReader.readEnum(SbtReference_1_0.values(), in) : null,
            BitFlags.isBitClear(flags, 1) ? (Long) FieldReader.readLong(in) : null,
            BitFlags.isBitClear(flags, 2) ? FieldReader.readString(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 3) ? FieldReader.readString(in, visitedStrings) : null);
    }
}
