/*
 * Writes and reads a ScriptTarget as a header byte followed by an optional id and an optional enum
 * type. It uses no string table, since neither field is a string.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.script.ScriptTarget;
import com.torronix.scan.model.event.script.ScriptType;

public class ScriptTargetSerializer {

    static void writeTarget(ScriptTarget event, ScanOutput out) {
        // The header byte flags which of the following fields are written.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonZeroOrdinal(event.type)
        ), out);

        if (BitPacker.isBitClear((short) header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear((short) header, 1)) {
            SerializationHelper.writeEnum(event.type, out);
        }
    }

    static ScriptTarget readTarget(ScanInput in) {
        byte header = DeserializationHelper.readByte(in);

        // A skipped id reads back as 0.
        long id = BitPacker.isBitClear((short) header, 0) ? DeserializationHelper.readLong(in) : 0;
        // readEnum is handed ScriptType.values(), so the decoded constant depends on declaration
        // order. When bit 1 skips the type, the reader falls back to ScriptType.SCRIPT.
        ScriptType type = BitPacker.isBitClear((short) header, 1) ? DeserializationHelper.readEnum(ScriptType.values(), in) : ScriptType.SCRIPT;

        return new ScriptTarget(id, type);
    }
}
