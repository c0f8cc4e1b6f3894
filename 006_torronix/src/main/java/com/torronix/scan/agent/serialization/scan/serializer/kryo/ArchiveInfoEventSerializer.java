/*
 * Converts a BuildCachePackFinished event to and from the scan binary stream. writeFields writes
 * one header byte built from a presence test per field, then writes each field whose bit
 * BitPacker.isBitClear reports clear, in the order id, archiveSize, archiveEntryCount, failureId.
 * readFields reads that byte back and makes the same bit decisions in the same order, filling 0L
 * or null for skipped fields. The write and read overrides are the entry points, and each starts
 * an empty string table for the event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildCachePackFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveInfoEventSerializer extends BaseEventSerializer {

  public BuildCachePackFinished readEvent(ScanInput input) {
    // The string list lives only for this call, so no string back-reference can reach into another
    // event.
    List<String> visitedStrings = new ArrayList<>();
    return readFields(input, visitedStrings);
  }

  public void writeEvent(BuildCachePackFinished value, ScanOutput output) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, output, visitedStrings);
  }

  public static void writeFields(
      BuildCachePackFinished event, ScanOutput output, Map<String, Integer> visitedStrings) {
    // The header is written before any field and returned, so the conditions below test exactly
    // the bits that went out; bit 0 guards the first field passed to packBits and bit 3 the last.
    byte slotNullabilities =
        SerializationHelper.writeByte(
            BitPacker.packBits(
                SerializationHelper.isNonZero(event.id),
                SerializationHelper.isNotNull(event.archiveSize),
                SerializationHelper.isNotNull(event.archiveEntryCount),
                SerializationHelper.isNotNull(event.failureId)),
            output);
    if (BitPacker.isBitClear(slotNullabilities, 0)) {
      // id goes through writeLong but the two counts go through writeLongValue, and readFields
      // must pair these with ValueReader.readLong and readLongValue the same way or every later
      // field is read from the wrong offset.
      SerializationHelper.writeLong(event.id, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 1)) {
      SerializationHelper.writeLongValue(event.archiveSize, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 2)) {
      SerializationHelper.writeLongValue(event.archiveEntryCount, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 3)) {
      SerializationHelper.writeLong(event.failureId, output);
    }
  }

  /**
   * The reads must follow writeFields' order exactly, because a field's position in the stream
   * depends on which earlier fields were written.
   */
  public static BuildCachePackFinished readFields(ScanInput input, List<String> visitedStrings) {
    byte slotNullabilities = ValueReader.readByte(input);
    // A skipped id reads back as 0L, and a written id is zero exactly when its value was zero, so
    // a zero id comes back as zero either way.
    long id = BitPacker.isBitClear(slotNullabilities, 0) ? ValueReader.readLong(input) : 0L;
    // Skipped boxed fields come back as null, matching the isNotNull tests that set their bits.
    Long archiveSize =
        BitPacker.isBitClear(slotNullabilities, 1) ? ValueReader.readLongValue(input) : null;
    Long archiveEntryCount =
        BitPacker.isBitClear(slotNullabilities, 2) ? ValueReader.readLongValue(input) : null;
    Long failureId = BitPacker.isBitClear(slotNullabilities, 3) ? ValueReader.readLong(input) : null;
    return new BuildCachePackFinished(id, archiveSize, archiveEntryCount, failureId);
  }

  @Override
  public void write(Object value, ScanOutput output) {
    // Any value that is not a BuildCachePackFinished fails this cast with ClassCastException.
    writeEvent((BuildCachePackFinished) value, output);
  }

  @Override
  public Object read(ScanInput input) {
    return readEvent(input);
  }
}
