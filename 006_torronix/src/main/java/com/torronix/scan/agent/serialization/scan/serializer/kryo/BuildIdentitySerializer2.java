/*
 * Serializes a ScopeIds_1_0 event, three identifier strings, to and from the scan stream. A header
 * byte comes first, then buildInvocationId, workspaceId and userId, each only when header bit 0, 1
 * or 2 respectively is clear. The typed write and readValue start a fresh string table per call.
 * The static writeFields and readFields accept a table, so a caller embedding this event can share
 * its own. The Object-typed overrides cast and delegate.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ScopeIds_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildIdentitySerializer2 extends BaseEventSerializer {

    public com.torronix.scan.eventmodel.ScopeIds_1_0 readValue(ScanInput in) {
        return readFields(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.eventmodel.ScopeIds_1_0 value, ScanOutput out) {
        BuildIdentitySerializer2.writeFields(value, out, new HashMap<String, Integer>());
    }

    /**
     * All three writes share visitedStrings and must stay in the same order as the reads in
     * readFields, because the reader consumes the stream strictly in bit order.
     */
    public static void writeFields(com.torronix.scan.eventmodel.ScopeIds_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        short header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.buildInvocationId),
            SerializationHelper.isNonEmpty(event.workspaceId),
            SerializationHelper.isNonEmpty(event.userId)),
            out
        );

        if (BitPacker.isBitClear(header, 0)) {
        SerializationHelper.writeString(event.buildInvocationId, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
        SerializationHelper.writeString(event.workspaceId, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
        SerializationHelper.writeString(event.userId, out, visitedStrings);
        }
    }

    /**
     * A set bit skips its field and yields "", so an omitted field never decodes as null. For a
     * header with bits 0 and 2 set, only workspaceId is read.
     */
    public static ScopeIds_1_0 readFields(ScanInput in, final List<String> visitedStrings) {
        short header = ValueReader.readByte(in);

        String buildInvocationId = BitPacker.isBitClear(header, 0)
            ? ValueReader.readString(in, visitedStrings)
            : "";

        String workspaceId = BitPacker.isBitClear(header, 1)
            ? ValueReader.readString(in, visitedStrings)
            : "";

        String userId = BitPacker.isBitClear(header, 2)
            ? ValueReader.readString(in, visitedStrings)
            : "";

        return new com.torronix.scan.eventmodel.ScopeIds_1_0(
            buildInvocationId,
            workspaceId,
            userId
        );
    }

	@Override
	public void write(Object obj, ScanOutput out) {
		write((com.torronix.scan.eventmodel.ScopeIds_1_0)obj, out);
		
	}

	@Override
	public Object read(ScanInput in) {
		return readValue(in);
 	}

}
