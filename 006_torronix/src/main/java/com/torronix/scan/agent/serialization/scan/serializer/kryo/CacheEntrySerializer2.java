/*
 * Turns a BuildCacheRemoteStoreStarted_1_0 into bytes and back. One header byte records which of
 * the four fields follow, then each present field is written in bit order. read and write each
 * start a fresh string table per call, while the static readFields and writeFields take a table
 * from the caller. The Object overloads adapt both directions to the base class.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a BuildCacheRemoteStoreStarted_1_0: bit 0 task, 1 id, 2 cacheKey, 3 archiveSize. Unlike LoadResult, archiveSize
 * here is a primitive tested with isDefault.
 */
public class CacheEntrySerializer2 extends BaseEventSerializer {

	public BuildCacheRemoteStoreStarted_1_0 read(ScanInput kin) {
		List<String> visitedStrings = new ArrayList<>();
		return readFields(kin, visitedStrings);
	}
	
	public void write(BuildCacheRemoteStoreStarted_1_0 value, ScanOutput kout) {
		Map<String, Integer> visitedStrings = new HashMap<>();
		writeFields(value, kout, visitedStrings);
	}
	
	/**
	 * Field order here must match readFields exactly. The conditions go to packBits in the order
	 * of the bit indices tested below, and the reader checks the same bits in the same order to
	 * know which values follow.
	 */
	public static void writeFields(BuildCacheRemoteStoreStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
		// The header byte tells which of the following fields are written.
		final byte header = SerializationHelper.writeByte(BitPacker.packBits(
			!SerializationHelper.isDefault(event.task),
			!SerializationHelper.isDefault(event.id),
			!SerializationHelper.isEmpty(event.cacheKey),
			!SerializationHelper.isDefault(event.archiveSize)), out);
		
		if (BitPacker.isBitClear(header, 0)) {
			SerializationHelper.writeLong(event.task, out);
		}
		if (BitPacker.isBitClear(header, 1)) {
			SerializationHelper.writeLong(event.id, out);
		}
		if (BitPacker.isBitClear(header, 2)) {
			SerializationHelper.writeString(event.cacheKey, out, visitedStrings);
		}
		if (BitPacker.isBitClear(header, 3)) {
			SerializationHelper.writeLongValue(event.archiveSize, out);
		}
	}

	public static BuildCacheRemoteStoreStarted_1_0 readFields(ScanInput in, List<String> visitedStrings) {
		final byte header = ValueReader.readHeader(in);
		long task = 0L;
		long id = 0L;
		String cacheKey = "";
		// A field whose bit marks it as skipped keeps the starting value set here, so a skipped
		// cacheKey comes back as an empty string and a skipped number as zero.
		long archiveSize = 0L;
		
		if (BitPacker.isBitClear(header, 0)) {
			task = ValueReader.readLong(in);
		}
		if (BitPacker.isBitClear(header, 1)) {
			id = ValueReader.readLong(in);
		}
		if (BitPacker.isBitClear(header, 2)) {
			cacheKey = ValueReader.readString(in, visitedStrings);
		}
		if (BitPacker.isBitClear(header, 3)) {
			archiveSize = ValueReader.readLongValue(in);
		}
		return new BuildCacheRemoteStoreStarted_1_0(
			task, 
			id, 
			cacheKey, 
			archiveSize
		);
	}

	@Override
	public void write(Object value, ScanOutput kout) {
		// The cast means a value of any other type fails with ClassCastException before anything
		// is written.
		this.write((BuildCacheRemoteStoreStarted_1_0)value, kout);
	}

	@Override
	public Object readObject(ScanInput kin) {
		return this.read(kin);
	}
}
