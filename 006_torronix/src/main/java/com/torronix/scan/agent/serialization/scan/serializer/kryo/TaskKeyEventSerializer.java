/*
 * Converts a BuildCachePackStarted event to and from the scan binary stream, with fields in the
 * order goalExecutionId, id, cacheKey. writeFields writes one header byte whose bits come from
 * isNonZero on the ids and from checkNotNull on the key, which always yields true after its check.
 * It then writes each field whose bit BitPacker.isBitClear reports clear. readFields mirrors those
 * steps in the same order, filling 0L or an empty byte array for skipped fields.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildCachePackStarted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskKeyEventSerializer extends BaseEventSerializer {

  public BuildCachePackStarted readEvent(ScanInput input) {
    // The string list is created per event, so back-references never cross events.
    List<String> visitedStrings = new ArrayList<>();
    return readFields(input, visitedStrings);
  }

  public void writeEvent(BuildCachePackStarted value, ScanOutput output) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, output, visitedStrings);
  }

  public static void writeFields(
      BuildCachePackStarted event, ScanOutput output, Map<String, Integer> visitedStrings) {
    // The header goes out first and is returned, so the conditions below test exactly the written
    // bits; the key's bit comes from checkNotNull, which returns true once
    // Preconditions2.checkNotNull has seen the key.
    byte slotNullabilities =
        SerializationHelper.writeByte(
            BitPacker.packBits(
                SerializationHelper.isNonZero(event.goalExecutionId),
                SerializationHelper.isNonZero(event.id),
                SerializationHelper.checkNotNull(event.cacheKey)),
            output);
    if (BitPacker.isBitClear(slotNullabilities, 0)) {
      SerializationHelper.writeLong(event.goalExecutionId, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 1)) {
      // Both ids use writeLong, which readFields pairs with ValueReader.readLong.
      SerializationHelper.writeLong(event.id, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 2)) {
      // writeBytes writes the length and then the raw bytes, the form ValueReader.readBytes
      // consumes.
      SerializationHelper.writeBytes(event.cacheKey, output);
    }
  }

  /**
   * Reads must follow writeFields' order, since a field's offset depends on which earlier fields
   * were written.
   */
  public static BuildCachePackStarted readFields(ScanInput input, List<String> visitedStrings) {
    byte slotNullabilities = ValueReader.readByte(input);
    long goalExecutionId =
        BitPacker.isBitClear(slotNullabilities, 0) ? ValueReader.readLong(input) : 0L;
    long id = BitPacker.isBitClear(slotNullabilities, 1) ? ValueReader.readLong(input) : 0L;
    // A skipped key is read as a new empty array, never null.
    byte[] cacheKey =
        BitPacker.isBitClear(slotNullabilities, 2) ? ValueReader.readBytes(input) : new byte[0];
    return new BuildCachePackStarted(goalExecutionId, id, cacheKey);
  }

  @Override
  public void write(Object value, ScanOutput output) {
    // Any value that is not a BuildCachePackStarted fails this cast with ClassCastException.
    writeEvent((BuildCachePackStarted) value, output);
  }

  @Override
  public Object read(ScanInput input) {
    return readEvent(input);
  }
}
