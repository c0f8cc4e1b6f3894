/*
 * Nested helper for one scoped key: a flag byte for scope and label, then the scope through
 * SbtScopeSerializer and the label through the string table. Read mirrors the order and yields
 * null for either missing part.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.task.SbtScopedKey_1_0;

import java.util.List;
import java.util.Map;

public class SbtScopedKeySerializer  {

    static void writeScopedKey(SbtScopedKey_1_0 event, EventOutput out, Map<String, Integer> visitedStrings) {
        byte flags = FieldWriter.write(
            BitFlags.of(
                // scope
                FieldWriter.flag(event.scope),
                // label
                FieldWriter.flag(event.label)
            )
            , out);
        // The scope is written before the label and both use the caller's table, so a reader must
        // decode the whole scope before the label's string.
        if (BitFlags.isBitClear((short)flags, 0)) {
            // scope
            SbtScopeSerializer.writeScope(event.scope, out, visitedStrings);
        }
        if (BitFlags.isBitClear((short)flags, 1)) {
            // label
            FieldWriter.writeString(event.label, out, visitedStrings);
        }
    }

    static SbtScopedKey_1_0 readScopedKey(ScanInput in, List<String> visitedStrings) {
        byte flags = FieldReader.readByte(in);
        return new SbtScopedKey_1_0(
            BitFlags.isBitClear(flags, 0) ? SbtScopeSerializer.readScope(in, visitedStrings) : null,
            BitFlags.isBitClear(flags, 1) ? FieldReader.readString(in, visitedStrings) : null);
    }
}
