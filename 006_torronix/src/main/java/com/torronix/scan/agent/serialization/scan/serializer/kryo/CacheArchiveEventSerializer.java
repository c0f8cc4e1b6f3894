/*
 * Converts a BuildCacheLocalStoreStarted event to and from the scan binary stream, with fields in
 * the order goalExecutionId, id, cacheKey, archiveSize. One header byte comes first. Its bits for
 * the three longs come from isNonZero, and the cacheKey bit comes from checkNotNull, which always
 * yields true after its check. Each field is written, and later read, only when
 * BitPacker.isBitClear reports its bit clear. Skipped fields read back as 0L or as an empty byte
 * array.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildCacheLocalStoreStarted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheArchiveEventSerializer extends BaseEventSerializer {

  public BuildCacheLocalStoreStarted readEvent(ScanInput input) {
    // A fresh string list per event keeps back-references from spanning events.
    List<String> visitedStrings = new ArrayList<>();
    return readFields(input, visitedStrings);
  }

  public void writeEvent(BuildCacheLocalStoreStarted value, ScanOutput output) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, output, visitedStrings);
  }

  public static void writeFields(
      BuildCacheLocalStoreStarted event, ScanOutput output, Map<String, Integer> visitedStrings) {
    // The cacheKey bit does not reflect the key's contents: checkNotNull passes the key to
    // Preconditions2.checkNotNull and then returns true, unlike the value tests used for the three
    // long fields.
    byte slotNullabilities =
        SerializationHelper.writeByte(
            BitPacker.packBits(
                SerializationHelper.isNonZero(event.goalExecutionId),
                SerializationHelper.isNonZero(event.id),
                SerializationHelper.checkNotNull(event.cacheKey),
                SerializationHelper.isNonZero(event.archiveSize)),
            output);
    if (BitPacker.isBitClear(slotNullabilities, 0)) {
      SerializationHelper.writeLong(event.goalExecutionId, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 1)) {
      SerializationHelper.writeLong(event.id, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 2)) {
      // writeBytes writes the array length and then the raw bytes, so a 20-byte key costs its
      // length prefix plus 20 bytes.
      SerializationHelper.writeBytes(event.cacheKey, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 3)) {
      // archiveSize uses writeLongValue while both ids use writeLong; readFields must keep the
      // same pairing.
      SerializationHelper.writeLongValue(event.archiveSize, output);
    }
  }

  /**
   * Reads run in exactly the order writeFields writes, because a field's offset depends on which
   * earlier fields were present.
   */
  public static BuildCacheLocalStoreStarted readFields(ScanInput input, List<String> visitedStrings) {
    byte slotNullabilities = ValueReader.readByte(input);
    long goalExecutionId =
        BitPacker.isBitClear(slotNullabilities, 0) ? ValueReader.readLong(input) : 0L;
    long id = BitPacker.isBitClear(slotNullabilities, 1) ? ValueReader.readLong(input) : 0L;
    // A skipped cacheKey becomes a new empty array, never null, so the constructed event always
    // holds a key array.
    byte[] cacheKey =
        BitPacker.isBitClear(slotNullabilities, 2) ? ValueReader.readBytes(input) : new byte[0];
    long archiveSize =
        BitPacker.isBitClear(slotNullabilities, 3) ? ValueReader.readLongValue(input) : 0L;
    return new BuildCacheLocalStoreStarted(goalExecutionId, id, cacheKey, archiveSize);
  }

  /**
   * A value of any other type fails the cast with ClassCastException.
   */
  @Override
  public void write(Object value, ScanOutput output) {
    writeEvent((BuildCacheLocalStoreStarted) value, output);
  }

  @Override
  public Object read(ScanInput input) {
    return readEvent(input);
  }
}
