/*
 * Encodes a BuildCacheRemoteLoadFinished_1_1 as one header byte plus only the fields that byte
 * marks present, and decodes it the same way. Apart from the primitive id, every field is a
 * nullable wrapper: the writer tests it with isNull, and a reader gets null back for a skipped
 * field. The failure travels as a numeric failureId, read and written like id.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadFinished_1_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own; each call to read or write works only with its own local string
 * table.
 */
public class LoadFailureIdSerializer extends BaseEventSerializer {

	public BuildCacheRemoteLoadFinished_1_1 read(ScanInput kin) {
		List<String> visitedStrings = new ArrayList<>();
		return readFields(kin, visitedStrings);
	}
	
	public void write(BuildCacheRemoteLoadFinished_1_1 value, ScanOutput kout) {
		Map<String, Integer> visitedStrings = new HashMap<>();
		writeFields(value, kout, visitedStrings);
	}
	
	public static void writeFields(BuildCacheRemoteLoadFinished_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
		// The header byte tells which of the following fields are written.
		final byte header = SerializationHelper.writeByte(BitPacker.packBits(
			!SerializationHelper.isDefault(event.id),
			!SerializationHelper.isNull(event.hit),
			!SerializationHelper.isNull(event.archiveSize),
			!SerializationHelper.isNull(event.failureId)), out);
		
		if (BitPacker.isBitClear(header, 0)) {
			SerializationHelper.writeLong(event.id, out);
		}
		if (BitPacker.isBitClear(header, 1)) {
			SerializationHelper.writeBoolean(event.hit, out);
		}
		if (BitPacker.isBitClear(header, 2)) {
			SerializationHelper.writeLongValue(event.archiveSize, out);
		}
		if (BitPacker.isBitClear(header, 3)) {
			SerializationHelper.writeLong(event.failureId, out);
		}
	}

	public static BuildCacheRemoteLoadFinished_1_1 readFields(ScanInput in, List<String> visitedStrings) {
		final byte header = ValueReader.readHeader(in);
		long id = 0L;
		Boolean hit = null;
		// These stay null when the header skipped them, so callers must allow a null hit,
		// archiveSize or failureId.
		Long archiveSize = null;
		Long failureId = null;
		
		if (BitPacker.isBitClear(header, 0)) {
			id = ValueReader.readLong(in);
		}
		if (BitPacker.isBitClear(header, 1)) {
			hit = in.readBoolean();
		}
		if (BitPacker.isBitClear(header, 2)) {
			archiveSize = ValueReader.readLongValue(in);
		}
		if (BitPacker.isBitClear(header, 3)) {
			// failureId uses the same readLong as id and is boxed to Long on assignment.
			failureId = ValueReader.readLong(in);
		}
		return new BuildCacheRemoteLoadFinished_1_1(
			id, 
			hit, 
			archiveSize, 
			failureId
		);
	}

	@Override
	public void write(Object value, ScanOutput kout) {
		this.write((BuildCacheRemoteLoadFinished_1_1)value, kout);
	}

	@Override
	public Object readObject(ScanInput kin) {
		return this.read(kin);
	}
}
