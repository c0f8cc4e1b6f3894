/*
 * Converts a BuildCacheRemoteStoreFinished_1_1 to and from a header byte plus whichever of id,
 * stored and failureId the header marks as present. stored and failureId are nullable wrappers and
 * stay null on read when skipped. id is a primitive that starts at zero.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreFinished_1_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreFailureIdSerializer extends BaseEventSerializer {

	public BuildCacheRemoteStoreFinished_1_1 read(ScanInput kin) {
		List<String> visitedStrings = new ArrayList<>();
		return readFields(kin, visitedStrings);
	}
	
	public void write(BuildCacheRemoteStoreFinished_1_1 value, ScanOutput kout) {
		Map<String, Integer> visitedStrings = new HashMap<>();
		writeFields(value, kout, visitedStrings);
	}
	
	/**
	 * Three conditions go into packBits, so only bits 0 to 2 of the header are tested, and their
	 * order must match readFields.
	 */
	public static void writeFields(BuildCacheRemoteStoreFinished_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
		// The header byte tells which of the following fields are written.
		final byte header = SerializationHelper.writeByte(BitPacker.packBits(
			!SerializationHelper.isDefault(event.id),
			!SerializationHelper.isNull(event.stored),
			!SerializationHelper.isNull(event.failureId)), out);
		
		if (BitPacker.isBitClear(header, 0)) {
			SerializationHelper.writeLong(event.id, out);
		}
		if (BitPacker.isBitClear(header, 1)) {
			SerializationHelper.writeBoolean(event.stored, out);
		}
		if (BitPacker.isBitClear(header, 2)) {
			SerializationHelper.writeLong(event.failureId, out);
		}
	}

	public static BuildCacheRemoteStoreFinished_1_1 readFields(ScanInput in, List<String> visitedStrings) {
		final byte header = ValueReader.readHeader(in);
		long id = 0L;
		Boolean stored = null;
		// Because failureId is skipped by an isNull test, a Long of 0 is still written and read
		// back as 0, while null stays null.
		Long failureId = null;
		
		if (BitPacker.isBitClear(header, 0)) {
			id = ValueReader.readLong(in);
		}
		if (BitPacker.isBitClear(header, 1)) {
			stored = in.readBoolean();
		}
		if (BitPacker.isBitClear(header, 2)) {
			failureId = ValueReader.readLong(in);
		}
		return new BuildCacheRemoteStoreFinished_1_1(
			id, 
			stored, 
			failureId
		);
	}

	@Override
	public void write(Object value, ScanOutput kout) {
		this.write((BuildCacheRemoteStoreFinished_1_1)value, kout);
	}

	@Override
	public Object readObject(ScanInput kin) {
		// Returns the typed event as Object for callers that work through the base class.
		return this.read(kin);
	}
}
