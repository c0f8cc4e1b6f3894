/*
 * Converts a BuildCacheLocalLoadStarted event to and from the scan binary stream, with fields in
 * the order goalExecutionId, id, cacheKey. One header byte comes first. Its first two bits come
 * from isNonZero on the two ids, and the third from checkNotNull, which always yields true once
 * its check passes. Each field is written, and read back, only when BitPacker.isBitClear reports
 * its bit clear. Skipped fields become 0L or an empty byte array.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildCacheLocalLoadStarted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoalCacheKeySerializer extends BaseEventSerializer {

  public BuildCacheLocalLoadStarted readEvent(ScanInput input) {
    // Each event gets its own string list, so no back-reference spans events.
    List<String> visitedStrings = new ArrayList<>();
    return readFields(input, visitedStrings);
  }

  public void writeEvent(BuildCacheLocalLoadStarted value, ScanOutput output) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, output, visitedStrings);
  }

  public static void writeFields(
      BuildCacheLocalLoadStarted event, ScanOutput output, Map<String, Integer> visitedStrings) {
    // The cacheKey bit is constant: checkNotNull hands the key to Preconditions2.checkNotNull and
    // then returns true, so this bit never depends on the key's contents.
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
      // writeBytes writes a length prefix and then the raw bytes, so an empty key still costs its
      // length prefix.
      SerializationHelper.writeBytes(event.cacheKey, output);
    }
  }

  /**
   * Reads follow writeFields' order exactly, since the stream carries no field tags.
   */
  public static BuildCacheLocalLoadStarted readFields(ScanInput input, List<String> visitedStrings) {
    byte slotNullabilities = ValueReader.readByte(input);
    long goalExecutionId =
        BitPacker.isBitClear(slotNullabilities, 0) ? ValueReader.readLong(input) : 0L;
    long id = BitPacker.isBitClear(slotNullabilities, 1) ? ValueReader.readLong(input) : 0L;
    // A skipped key becomes a new empty array rather than null.
    byte[] cacheKey =
        BitPacker.isBitClear(slotNullabilities, 2) ? ValueReader.readBytes(input) : new byte[0];
    return new BuildCacheLocalLoadStarted(goalExecutionId, id, cacheKey);
  }

  @Override
  public void write(Object value, ScanOutput output) {
    // Any other value type fails the cast with ClassCastException.
    writeEvent((BuildCacheLocalLoadStarted) value, output);
  }

  @Override
  public Object read(ScanInput input) {
    return readEvent(input);
  }
}
