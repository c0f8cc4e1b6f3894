/*
 * Converts a ScriptCompilationStarted_1_0 event to and from the scan stream. The stream holds one
 * header byte, then only those of the event's four fields whose header bit is clear. The
 * Object-typed write and read overrides cast and delegate to the typed write and readValue. Those
 * start a fresh string table and call the static writeFields and readFields, which other
 * serializers can call directly with a table of their own. Writer and reader test bits 0 to 3 in
 * the same order, so a change to one side must be matched in the other.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ScriptCompilationStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ScriptCompilationStarted_1_0 writes id, applicationId, language and stage, each behind its own header bit, in
 * that order.
 */
public class ApplicationSerializer extends BaseEventSerializer {

    public com.torronix.scan.eventmodel.ScriptCompilationStarted_1_0 readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.eventmodel.ScriptCompilationStarted_1_0 value, ScanOutput out) {
        ApplicationSerializer.writeFields(value, out, new HashMap<String, Integer>());
    }

    /**
     * The header byte is written before any field, and the value writeByte returns drives each
     * branch below. So the header the reader sees decides exactly which fields follow.
     */
    public static void writeFields(com.torronix.scan.eventmodel.ScriptCompilationStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        short header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonZero(event.applicationId),
            SerializationHelper.isNonEmpty(event.language),
            SerializationHelper.isNonEmpty(event.stage)),
            out
        );

        if (BitPacker.isBitClear(header, 0)) {
        SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
        SerializationHelper.writeLong(event.applicationId, out);
        }
        if (BitPacker.isBitClear(header, 2)) {
        SerializationHelper.writeString(event.language, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 3)) {
        SerializationHelper.writeString(event.stage, out, visitedStrings);
        }
    }

    /**
     * A field whose bit is set consumes no bytes and is rebuilt from a default: 0 for the two ids
     * and "" for language and stage. For example, a header with only bit 2 set reads id,
     * applicationId and stage in that order, and language comes back as "".
     */
    public static ScriptCompilationStarted_1_0 readFields(ScanInput in, final List<String> visitedStrings) {
        short header = ValueReader.readByte(in);

        long id = BitPacker.isBitClear(header, 0)
            ? ValueReader.readLong(in)
            : 0;

        long applicationId = BitPacker.isBitClear(header, 1)
            ? ValueReader.readLong(in)
            : 0;

        String language = BitPacker.isBitClear(header, 2)
            ? ValueReader.readString(in, visitedStrings)
            : "";

        String stage = BitPacker.isBitClear(header, 3)
            ? ValueReader.readString(in, visitedStrings)
            : "";

        return new com.torronix.scan.eventmodel.ScriptCompilationStarted_1_0(
            id,
            applicationId,
            language,
            stage
        );
    }

	/**
	 * If obj is not a ScriptCompilationStarted_1_0, the cast throws ClassCastException before any
	 * byte is written.
	 */
	@Override
	public void write(Object obj, ScanOutput out) {
		write((com.torronix.scan.eventmodel.ScriptCompilationStarted_1_0)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
