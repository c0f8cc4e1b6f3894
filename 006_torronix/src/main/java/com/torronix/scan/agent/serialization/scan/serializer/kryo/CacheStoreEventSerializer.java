/*
 * Converts a BuildCacheLocalStoreFinished event to and from the scan binary stream, with three
 * fields in the order id, stored, failureId. writeFields writes one header byte built from
 * isNonZero for id and isNotNull for stored and failureId. It then writes each field whose bit
 * BitPacker.isBitClear reports clear. readFields reads the same byte and repeats those decisions
 * in the same order, returning 0L or null for skipped fields.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildCacheLocalStoreFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheStoreEventSerializer extends BaseEventSerializer {

  public BuildCacheLocalStoreFinished readEvent(ScanInput input) {
    // The string list is created per event, so string back-references never span events.
    List<String> visitedStrings = new ArrayList<>();
    return readFields(input, visitedStrings);
  }

  public void writeEvent(BuildCacheLocalStoreFinished value, ScanOutput output) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, output, visitedStrings);
  }

  public static void writeFields(
      BuildCacheLocalStoreFinished event, ScanOutput output, Map<String, Integer> visitedStrings) {
    // Three tests fill bits 0 to 2 of the header byte; the returned value drives the conditions
    // below so they match what was written.
    byte slotNullabilities =
        SerializationHelper.writeByte(
            BitPacker.packBits(
                SerializationHelper.isNonZero(event.id),
                SerializationHelper.isNotNull(event.stored),
                SerializationHelper.isNotNull(event.failureId)),
            output);
    if (BitPacker.isBitClear(slotNullabilities, 0)) {
      SerializationHelper.writeLong(event.id, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 1)) {
      // stored is written with writeBoolean and read with input.readBoolean, and failureId uses
      // writeLong with readLong; both sides must change together.
      SerializationHelper.writeBoolean(event.stored, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 2)) {
      SerializationHelper.writeLong(event.failureId, output);
    }
  }

  /**
   * Reads keep writeFields' order, since each field's position depends on which earlier fields
   * were present.
   */
  public static BuildCacheLocalStoreFinished readFields(ScanInput input, List<String> visitedStrings) {
    byte slotNullabilities = ValueReader.readByte(input);
    // A zero id comes back as 0L whether its bit skipped it or not, because isNonZero set that
    // bit.
    long id = BitPacker.isBitClear(slotNullabilities, 0) ? ValueReader.readLong(input) : 0L;
    // stored and failureId read as null when skipped, matching their isNotNull bits.
    Boolean stored = BitPacker.isBitClear(slotNullabilities, 1) ? input.readBoolean() : null;
    Long failureId = BitPacker.isBitClear(slotNullabilities, 2) ? ValueReader.readLong(input) : null;
    return new BuildCacheLocalStoreFinished(id, stored, failureId);
  }

  @Override
  public void write(Object value, ScanOutput output) {
    // Any other value type fails the cast with ClassCastException.
    writeEvent((BuildCacheLocalStoreFinished) value, output);
  }

  @Override
  public Object read(ScanInput input) {
    return readEvent(input);
  }
}
