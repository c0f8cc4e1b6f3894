/*
 * Converts a BuildCacheLocalLoadFinished event to and from the scan binary stream, with fields in
 * the order id, hit, archiveSize, failureId. It uses the same byte layout as
 * CacheHitEventSerializer, but for a different event class. A header byte from isNonZero and
 * isNotNull tests comes first. Each field is written, and read back, only when
 * BitPacker.isBitClear reports its bit clear. Skipped fields come back as 0L for id and null
 * otherwise.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildCacheLocalLoadFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheLoadEventSerializer extends BaseEventSerializer {

  public BuildCacheLocalLoadFinished readEvent(ScanInput input) {
    // A new string list per event keeps any back-reference scoped to this event.
    List<String> visitedStrings = new ArrayList<>();
    return readFields(input, visitedStrings);
  }

  public void writeEvent(BuildCacheLocalLoadFinished value, ScanOutput output) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, output, visitedStrings);
  }

  public static void writeFields(
      BuildCacheLocalLoadFinished event, ScanOutput output, Map<String, Integer> visitedStrings) {
    // The returned header is the same byte written to output, so the conditions below decide each
    // field from the bits the reader will see; bits 0 to 3 follow the packBits argument order.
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
      // The encodings pair as writeBoolean with input.readBoolean, writeLongValue with
      // readLongValue, and writeLong with readLong; changing one side alone misaligns the stream.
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
   * Reads follow writeFields' order exactly, because a field's offset depends on which earlier
   * fields were written.
   */
  public static BuildCacheLocalLoadFinished readFields(ScanInput input, List<String> visitedStrings) {
    byte slotNullabilities = ValueReader.readByte(input);
    // id is tested with isNonZero, so a zero id yields 0L whether it was skipped or written.
    long id = BitPacker.isBitClear(slotNullabilities, 0) ? ValueReader.readLong(input) : 0L;
    // Skipped boxed fields read back as null, the value that made isNotNull produce their bit.
    Boolean hit = BitPacker.isBitClear(slotNullabilities, 1) ? input.readBoolean() : null;
    Long archiveSize =
        BitPacker.isBitClear(slotNullabilities, 2) ? ValueReader.readLongValue(input) : null;
    Long failureId = BitPacker.isBitClear(slotNullabilities, 3) ? ValueReader.readLong(input) : null;
    return new BuildCacheLocalLoadFinished(id, hit, archiveSize, failureId);
  }

  @Override
  public void write(Object value, ScanOutput output) {
    // A value of any other type fails this cast with ClassCastException.
    writeEvent((BuildCacheLocalLoadFinished) value, output);
  }

  @Override
  public Object read(ScanInput input) {
    return readEvent(input);
  }
}
