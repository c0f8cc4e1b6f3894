/*
 * Serializes a Type value, an id plus two strings, to and from the scan stream. A header byte
 * comes first, then id, className and type, each only if header bit 0, 1 or 2 is clear. The typed
 * write and readValue create a fresh string table per call, and the static pair takes a caller's.
 * The Object-typed overrides cast and delegate.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeSerializer2 extends BaseEventSerializer {

    public com.torronix.scan.model.event.Type readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.model.event.Type value, ScanOutput out) {
        TypeSerializer2.writeFields(value, out, new HashMap<String, Integer>());
    }

    /**
     * className and type share visitedStrings, so these writes must stay in the same order as the
     * reads in readFields.
     */
    public static void writeFields(com.torronix.scan.model.event.Type event, ScanOutput out, Map<String, Integer> visitedStrings) {
        short header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.className),
            SerializationHelper.isNonEmpty(event.type)),
            out
        );

        if (BitPacker.isBitClear(header, 0)) {
        SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
        SerializationHelper.writeString(event.className, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
        SerializationHelper.writeString(event.type, out, visitedStrings);
        }
    }

    /**
     * Omitted fields decode as 0 and "", so with bits 1 and 2 set only the id long is read.
     */
    public static Type readFields(ScanInput in, final List<String> visitedStrings) {
        short header = ValueReader.readByte(in);

        long id = BitPacker.isBitClear(header, 0)
            ? ValueReader.readLong(in)
            : 0;

        String className = BitPacker.isBitClear(header, 1)
            ? ValueReader.readString(in, visitedStrings)
            : "";

        String type = BitPacker.isBitClear(header, 2)
            ? ValueReader.readString(in, visitedStrings)
            : "";

        return new com.torronix.scan.model.event.Type(
            id,
            className,
            type
        );
    }

	@Override
	public void write(Object obj, ScanOutput out) {
		// If obj is not a Type, the cast throws ClassCastException before any byte is written.
		write((Type)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
