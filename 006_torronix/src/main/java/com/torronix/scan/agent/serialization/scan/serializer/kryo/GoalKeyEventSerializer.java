/*
 * Converts a BuildCacheRemoteLoadStarted event to and from the scan binary stream, with fields in
 * the order goalExecutionId, id, cacheKey. writeFields writes one header byte built from isNonZero
 * on both ids and checkNotNull on the key, which always contributes true after its check. It then
 * writes each field whose bit BitPacker.isBitClear reports clear. readFields repeats the bit
 * decisions in the same order and substitutes 0L or an empty byte array for skipped fields.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildCacheRemoteLoadStarted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoalKeyEventSerializer extends BaseEventSerializer {

  public BuildCacheRemoteLoadStarted readEvent(ScanInput input) {
    // The string list is per event, keeping back-references from reaching other events.
    List<String> visitedStrings = new ArrayList<>();
    return readFields(input, visitedStrings);
  }

  public void writeEvent(BuildCacheRemoteLoadStarted value, ScanOutput output) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, output, visitedStrings);
  }

  public static void writeFields(
      BuildCacheRemoteLoadStarted event, ScanOutput output, Map<String, Integer> visitedStrings) {
    // The header byte goes out before any field and is returned, so the checks below use exactly
    // the bits the reader gets; bit 0 guards goalExecutionId, bit 1 id, bit 2 cacheKey.
    byte slotNullabilities =
        SerializationHelper.writeByte(
            BitPacker.packBits(
                SerializationHelper.isNonZero(event.goalExecutionId),
                SerializationHelper.isNonZero(event.id),
                SerializationHelper.checkNotNull(event.cacheKey)),
            output);
    if (BitPacker.isBitClear(slotNullabilities, 0)) {
      // Both ids are written with writeLong, which pairs with ValueReader.readLong on the read
      // side.
      SerializationHelper.writeLong(event.goalExecutionId, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 1)) {
      SerializationHelper.writeLong(event.id, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 2)) {
      // The key is written as a length followed by its raw bytes, which ValueReader.readBytes must
      // consume in the same form.
      SerializationHelper.writeBytes(event.cacheKey, output);
    }
  }

  /**
   * The reads must match writeFields in order, because each field's offset depends on which
   * earlier ones were present.
   */
  public static BuildCacheRemoteLoadStarted readFields(ScanInput input, List<String> visitedStrings) {
    byte slotNullabilities = ValueReader.readByte(input);
    // A zero goalExecutionId reads back as 0L whether or not it was written, since isNonZero set
    // its bit.
    long goalExecutionId =
        BitPacker.isBitClear(slotNullabilities, 0) ? ValueReader.readLong(input) : 0L;
    long id = BitPacker.isBitClear(slotNullabilities, 1) ? ValueReader.readLong(input) : 0L;
    // A skipped key becomes a new empty array, so the event never holds a null key from this path.
    byte[] cacheKey =
        BitPacker.isBitClear(slotNullabilities, 2) ? ValueReader.readBytes(input) : new byte[0];
    return new BuildCacheRemoteLoadStarted(goalExecutionId, id, cacheKey);
  }

  @Override
  public void write(Object value, ScanOutput output) {
    // Any other value type fails the cast with ClassCastException.
    writeEvent((BuildCacheRemoteLoadStarted) value, output);
  }

  @Override
  public Object read(ScanInput input) {
    return readEvent(input);
  }
}
