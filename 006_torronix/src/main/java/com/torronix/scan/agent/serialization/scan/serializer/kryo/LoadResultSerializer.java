/*
 * Serializes a BuildCacheRemoteLoadFinished_1_0 as a header byte followed by id, hit, archiveSize
 * and failure, each only when its header bit allows it. The failure is an exception tree handed to
 * ExceptionListSerializer together with the same string table, so one table covers the event and
 * its exception. read and write open a fresh table for each event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadFinished_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a BuildCacheRemoteLoadFinished_1_0 as one header byte, then only the fields whose header bit is clear. A set
 * bit means the field was skipped.
 */
public class LoadResultSerializer extends BaseEventSerializer {

	public BuildCacheRemoteLoadFinished_1_0 read(ScanInput kin) {
		List<String> visitedStrings = new ArrayList<>();
		return readFields(kin, visitedStrings);
	}
	
	public void write(BuildCacheRemoteLoadFinished_1_0 value, ScanOutput kout) {
		Map<String, Integer> visitedStrings = new HashMap<>();
		writeFields(value, kout, visitedStrings);
	}
	
	/**
	 * The four branches in readFields must test the same bits in the same order as these writes,
	 * since the reader consumes values in the order its checks run. Moving or inserting a field
	 * here without changing readFields misaligns every later value.
	 */
	public static void writeFields(BuildCacheRemoteLoadFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
		// The header byte tells which of the following fields are written.
		final byte header = SerializationHelper.writeByte(BitPacker.packBits(
			!SerializationHelper.isDefault(event.id),
			!SerializationHelper.isNull(event.hit),
			!SerializationHelper.isNull(event.archiveSize),
			!SerializationHelper.isNull(event.failure)), out);
		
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
			ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
		}
	}

	public static BuildCacheRemoteLoadFinished_1_0 readFields(ScanInput in, List<String> visitedStrings) {
		final byte header = ValueReader.readHeader(in);
		long id = 0L;
		Boolean hit = null;
		Long archiveSize = null;
		// A skipped failure leaves null here, so the event comes back without an exception tree.
		ExceptionTree_1_0 failure = null;
		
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
			// Passing visitedStrings on lets the exception tree use the same string table as the
			// rest of this event.
			failure = ExceptionListSerializer.readExceptionList(in, visitedStrings);
		}
		return new BuildCacheRemoteLoadFinished_1_0(
			id, 
			hit, 
			archiveSize, 
			failure
		);
	}

	@Override
	public void write(Object value, ScanOutput kout) {
		this.write((BuildCacheRemoteLoadFinished_1_0)value, kout);
	}

	@Override
	public Object readObject(ScanInput kin) {
		return this.read(kin);
	}
}
