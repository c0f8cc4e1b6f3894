/*
 * Converts a BuildCacheRemoteLoadFinished event to and from the scan binary stream, with fields in
 * the order id, hit, archiveSize, failureId. writeFields writes one header byte built from
 * isNonZero for id and isNotNull for the boxed fields. It then writes each field whose bit
 * BitPacker.isBitClear reports clear. readFields reads the byte back and repeats the same
 * decisions in the same order, filling 0L for id and null for the rest when skipped.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildCacheRemoteLoadFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheHitEventSerializer extends BaseEventSerializer {

  public BuildCacheRemoteLoadFinished readEvent(ScanInput input) {
    // The string list exists only for this event, so back-references cannot cross event
    // boundaries.
    List<String> visitedStrings = new ArrayList<>();
    return readFields(input, visitedStrings);
  }

  public void writeEvent(BuildCacheRemoteLoadFinished value, ScanOutput output) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, output, visitedStrings);
  }

  public static void writeFields(
      BuildCacheRemoteLoadFinished event, ScanOutput output, Map<String, Integer> visitedStrings) {
    // The header byte is written first and returned so the checks below test the bits that were
    // actually written; bit i guards the i-th field passed to packBits.
    byte slotNullabilities =
        SerializationHelper.writeByte(
            BitPacker.packBits(
                SerializationHelper.isNonZero(event.id),
                SerializationHelper.isNotNull(event.hit),
                SerializationHelper.isNotNull(event.archiveSize),
                SerializationHelper.isNotNull(event.failureId)),
            output);
    if (BitPacker.isBitClear(slotNullabilities, 0)) {
      SerializationHelper.writeLong(event.id, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 1)) {
      // hit pairs with input.readBoolean, archiveSize with readLongValue, and failureId with
      // readLong; changing one side alone shifts every later read.
      SerializationHelper.writeBoolean(event.hit, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 2)) {
      SerializationHelper.writeLongValue(event.archiveSize, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 3)) {
      SerializationHelper.writeLong(event.failureId, output);
    }
  }

  /**
   * Field reads must stay in writeFields' order, since the stream has no tags to locate a field.
   */
  public static BuildCacheRemoteLoadFinished readFields(ScanInput input, List<String> visitedStrings) {
    byte slotNullabilities = ValueReader.readByte(input);
    // Whether the id was skipped or written, a zero id reads back as 0L, because its bit comes
    // from isNonZero.
    long id = BitPacker.isBitClear(slotNullabilities, 0) ? ValueReader.readLong(input) : 0L;
    // A skipped hit, archiveSize or failureId reads back as null, matching the isNotNull tests on
    // the write side.
    Boolean hit = BitPacker.isBitClear(slotNullabilities, 1) ? input.readBoolean() : null;
    Long archiveSize =
        BitPacker.isBitClear(slotNullabilities, 2) ? ValueReader.readLongValue(input) : null;
    Long failureId = BitPacker.isBitClear(slotNullabilities, 3) ? ValueReader.readLong(input) : null;
    return new BuildCacheRemoteLoadFinished(id, hit, archiveSize, failureId);
  }

  @Override
  public void write(Object value, ScanOutput output) {
    // Any other value type fails the cast with ClassCastException.
    writeEvent((BuildCacheRemoteLoadFinished) value, output);
  }

  @Override
  public Object read(ScanInput input) {
    return readEvent(input);
  }
}
