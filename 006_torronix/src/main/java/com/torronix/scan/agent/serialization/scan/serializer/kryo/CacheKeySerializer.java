/*
 * Encodes and decodes a BuildCacheRemoteLoadStarted_1_0 as a header byte followed by whichever of
 * task, id and cacheKey the header marks as present. The top-level read and write each build a new
 * string table, so nothing carries over between two calls. Callers that nest this event pass their
 * own table to the static methods.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a BuildCacheRemoteLoadStarted_1_0 as a header byte, then each non-skipped field, with bit 0 task, 1 id, 2
 * cacheKey.
 */
public class CacheKeySerializer extends BaseEventSerializer {

	public BuildCacheRemoteLoadStarted_1_0 read(ScanInput kin) {
		List<String> visitedStrings = new ArrayList<>();
		return readFields(kin, visitedStrings);
	}
	
	public void write(BuildCacheRemoteLoadStarted_1_0 value, ScanOutput kout) {
		Map<String, Integer> visitedStrings = new HashMap<>();
		writeFields(value, kout, visitedStrings);
	}
	
	/**
	 * writeByte both emits the packed header and returns it, so the same byte decides the writes
	 * below and, once read back, the branches in readFields.
	 */
	public static void writeFields(BuildCacheRemoteLoadStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
		// The header byte tells which of the following fields are written.
		final byte header = SerializationHelper.writeByte(BitPacker.packBits(
			!SerializationHelper.isDefault(event.task),
			!SerializationHelper.isDefault(event.id),
			!SerializationHelper.isEmpty(event.cacheKey)), out);
		
		if (BitPacker.isBitClear(header, 0)) {
			SerializationHelper.writeLong(event.task, out);
		}
		if (BitPacker.isBitClear(header, 1)) {
			SerializationHelper.writeLong(event.id, out);
		}
		if (BitPacker.isBitClear(header, 2)) {
			SerializationHelper.writeString(event.cacheKey, out, visitedStrings);
		}
	}

	public static BuildCacheRemoteLoadStarted_1_0 readFields(ScanInput in, List<String> visitedStrings) {
		final byte header = ValueReader.readHeader(in);
		long task = 0L;
		long id = 0L;
		// When its bit marks cacheKey as skipped, it comes back as an empty string rather than
		// null.
		String cacheKey = "";
		
		if (BitPacker.isBitClear(header, 0)) {
			task = ValueReader.readLong(in);
		}
		if (BitPacker.isBitClear(header, 1)) {
			id = ValueReader.readLong(in);
		}
		if (BitPacker.isBitClear(header, 2)) {
			cacheKey = ValueReader.readString(in, visitedStrings);
		}
		return new BuildCacheRemoteLoadStarted_1_0(
			task, 
			id, 
			cacheKey
		);
	}

	@Override
	public void write(Object value, ScanOutput kout) {
		// Casting here means a wrongly typed value fails with ClassCastException before any byte
		// is written.
		this.write((BuildCacheRemoteLoadStarted_1_0)value, kout);
	}

	@Override
	public Object readObject(ScanInput kin) {
		return this.read(kin);
	}
}
