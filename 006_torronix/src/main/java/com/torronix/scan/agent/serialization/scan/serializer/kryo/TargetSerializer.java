/*
 * Serializes a ScriptApplicationStarted_1_0 event to and from the scan stream. One header byte
 * comes first, then id, targetType, targetPath, buildPath, file and uri, each only if its bit is
 * clear. The file field is encoded by TypedValueCodec with the same string table, so its strings
 * share the table with the event's own. The typed write and readValue create a fresh table per
 * call, and the static pair accepts a caller's table. The Object-typed overrides cast and
 * delegate.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ScriptApplicationStarted_1_0;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ScriptApplicationStarted_1_0 has six optional fields, so its header uses six bits of one byte. The reader tests bits 0
 * to 5 in the same order.
 */
public class TargetSerializer extends BaseEventSerializer {

    public ScriptApplicationStarted_1_0 readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(ScriptApplicationStarted_1_0 value, ScanOutput out) {
        TargetSerializer.writeFields(value, out, new HashMap<String, Integer>());
    }

    /**
     * The file reference sits between buildPath and uri, so TypedValueCodec.write's output lies in
     * the middle of the record. The reader must call TypedValueCodec.read at the same point.
     */
    public static void writeFields(ScriptApplicationStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        short header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.targetType),
            SerializationHelper.isNotNull(event.targetPath),
            SerializationHelper.isNotNull(event.buildPath),
            SerializationHelper.isNotNull(event.file),
            SerializationHelper.isNotNull(event.uri)),
            out
        );

        if (BitPacker.isBitClear(header, 0)) {
        SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
        SerializationHelper.writeString(event.targetType, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
        SerializationHelper.writeString(event.targetPath, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 3)) {
        SerializationHelper.writeString(event.buildPath, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 4)) {
        TypedValueCodec.write(event.file, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 5)) {
        SerializationHelper.writeString(event.uri, out, visitedStrings);
        }
    }

    /**
     * Unlike most readers in this package, the string fields here default to null when omitted,
     * not "", and id defaults to 0.
     */
    public static ScriptApplicationStarted_1_0 readFields(ScanInput in, final List<String> visitedStrings) {
        short header = ValueReader.readByte(in);

        long id = BitPacker.isBitClear(header, 0)
            ? ValueReader.readLong(in)
            : 0;

        String targetType = BitPacker.isBitClear(header, 1)
            ? ValueReader.readString(in, visitedStrings)
            : null;

        String targetPath = BitPacker.isBitClear(header, 2)
            ? ValueReader.readString(in, visitedStrings)
            : null;

        String buildPath = BitPacker.isBitClear(header, 3)
            ? ValueReader.readString(in, visitedStrings)
            : null;

        // For a header with bits 1 to 3 set, the reader takes the id long, then the file through
        // TypedValueCodec.read, then uri, and leaves targetType, targetPath and buildPath null.
        FileRef_1_0 file;
        if (BitPacker.isBitClear(header, 4)) {
            file = TypedValueCodec.read(in, visitedStrings);
        } else {
            file = null;
        }

        String uri = BitPacker.isBitClear(header, 5)
            ? ValueReader.readString(in, visitedStrings)
            : null;

        return new ScriptApplicationStarted_1_0(
            id,
            targetType,
            targetPath,
            buildPath,
            file,
            uri
        );
    }

	/**
	 * If obj is not a ScriptApplicationStarted_1_0, the cast throws ClassCastException before any
	 * byte is written.
	 */
	@Override
	public void write(Object obj, ScanOutput out) {
		write((ScriptApplicationStarted_1_0)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
