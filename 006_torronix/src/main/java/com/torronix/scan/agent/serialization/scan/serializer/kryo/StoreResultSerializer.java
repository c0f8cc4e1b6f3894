/*
 * Serializes a BuildCacheRemoteStoreFinished_1_0 as a header byte, then id, the stored flag and an
 * optional failure tree. It reads them back by testing the same header bits in the same order. The
 * failure goes through ExceptionListSerializer with the event's string table. Each top-level read
 * or write starts its own table, while the static methods let a caller share one.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreFinished_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a BuildCacheRemoteStoreFinished_1_0 as a header byte, then only the fields whose bit is clear: bit 0 id, 1
 * stored, 2 failure.
 */
public class StoreResultSerializer extends BaseEventSerializer {

	public BuildCacheRemoteStoreFinished_1_0 read(ScanInput kin) {
		List<String> visitedStrings = new ArrayList<>();
		return readFields(kin, visitedStrings);
	}
	
	public void write(BuildCacheRemoteStoreFinished_1_0 value, ScanOutput kout) {
		Map<String, Integer> visitedStrings = new HashMap<>();
		writeFields(value, kout, visitedStrings);
	}
	
	/**
	 * stored and failure are skipped by an isNull test, and id by isDefault, since id is a
	 * primitive long that cannot be null.
	 */
	public static void writeFields(BuildCacheRemoteStoreFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
		// The header byte tells which of the following fields are written.
		final byte header = SerializationHelper.writeByte(BitPacker.packBits(
			!SerializationHelper.isDefault(event.id),
			!SerializationHelper.isNull(event.stored),
			!SerializationHelper.isNull(event.failure)), out);
		
		if (BitPacker.isBitClear(header, 0)) {
			SerializationHelper.writeLong(event.id, out);
		}
		if (BitPacker.isBitClear(header, 1)) {
			SerializationHelper.writeBoolean(event.stored, out);
		}
		if (BitPacker.isBitClear(header, 2)) {
			ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
		}
	}

	public static BuildCacheRemoteStoreFinished_1_0 readFields(ScanInput in, List<String> visitedStrings) {
		final byte header = ValueReader.readHeader(in);
		long id = 0L;
		Boolean stored = null;
		// Both wrappers stay null when skipped, so readers must check stored before unboxing it.
		ExceptionTree_1_0 failure = null;
		
		if (BitPacker.isBitClear(header, 0)) {
			id = ValueReader.readLong(in);
		}
		if (BitPacker.isBitClear(header, 1)) {
			stored = in.readBoolean();
		}
		if (BitPacker.isBitClear(header, 2)) {
			failure = ExceptionListSerializer.readExceptionList(in, visitedStrings);
		}
		return new BuildCacheRemoteStoreFinished_1_0(
			id, 
			stored, 
			failure
		);
	}

	@Override
	public void write(Object value, ScanOutput kout) {
		this.write((BuildCacheRemoteStoreFinished_1_0)value, kout);
	}

	@Override
	public Object readObject(ScanInput kin) {
		return this.read(kin);
	}
}
