/*
 * Encodes and decodes a RemoteCacheConnector through two package-private static methods that take
 * the stream and the string table from their caller. String fields therefore share back-references
 * with everything else that caller writes into the same visitedStrings. One header byte holds a
 * bit per field in the order disabledReasonCategory, disabledReason, storeEnabled, url,
 * authenticated, allowUntrustedServer. Each field is written or read only when
 * BitPacker.isBitClear reports its bit clear, and every skipped field reads back as null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildcache.DisabledReasonCategory;
import com.torronix.scan.buildcache.RemoteCacheConnector;

import java.util.List;
import java.util.Map;

public class BuildCacheConfigSerializer2 {

  static void writeFields(
      RemoteCacheConnector event, ScanOutput output, Map<String, Integer> visitedStrings) {
    // Six presence tests go into one header byte, so bits 0 to 5 are in use and at most two more
    // fields could be added without widening the header.
    byte slotNullabilities =
        SerializationHelper.writeByte(
            BitPacker.packBits(
                SerializationHelper.isNotNull(event.disabledReasonCategory),
                SerializationHelper.isNotNull(event.disabledReason),
                SerializationHelper.isNotNull(event.storeEnabled),
                SerializationHelper.isNotNull(event.url),
                SerializationHelper.isNotNull(event.authenticated),
                SerializationHelper.isNotNull(event.allowUntrustedServer)),
            output);
    if (BitPacker.isBitClear(slotNullabilities, 0)) {
      // The enum is written as its encoded ordinal, so reordering the DisabledReasonCategory
      // constants changes which constant existing data decodes to.
      SerializationHelper.writeEnum(event.disabledReasonCategory, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 1)) {
      // writeString records each new string in visitedStrings; if url later equals disabledReason,
      // it is written as a short back-reference instead of in full.
      SerializationHelper.writeString(event.disabledReason, output, visitedStrings);
    }
    if (BitPacker.isBitClear(slotNullabilities, 2)) {
      SerializationHelper.writeBoolean(event.storeEnabled, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 3)) {
      SerializationHelper.writeString(event.url, output, visitedStrings);
    }
    if (BitPacker.isBitClear(slotNullabilities, 4)) {
      SerializationHelper.writeBoolean(event.authenticated, output);
    }
    if (BitPacker.isBitClear(slotNullabilities, 5)) {
      SerializationHelper.writeBoolean(event.allowUntrustedServer, output);
    }
  }

  /**
   * The read calls mirror the write calls one for one in kind and order, since the stream carries
   * no field tags.
   */
  static RemoteCacheConnector readFields(ScanInput input, List<String> visitedStrings) {
    byte slotNullabilities = ValueReader.readByte(input);
    // readEnum is given the values() array, so the decoded ordinal indexes the same constant order
    // the writer used.
    DisabledReasonCategory disabledReasonCategory =
        BitPacker.isBitClear(slotNullabilities, 0)
            ? ValueReader.readEnum(DisabledReasonCategory.values(), input)
            : null;
    String disabledReason =
        BitPacker.isBitClear(slotNullabilities, 1) ? ValueReader.readString(input, visitedStrings) : null;
    // Booleans are read straight from input, pairing with SerializationHelper.writeBoolean on the
    // write side.
    Boolean storeEnabled = BitPacker.isBitClear(slotNullabilities, 2) ? input.readBoolean() : null;
    String url =
        BitPacker.isBitClear(slotNullabilities, 3) ? ValueReader.readString(input, visitedStrings) : null;
    Boolean authenticated = BitPacker.isBitClear(slotNullabilities, 4) ? input.readBoolean() : null;
    Boolean allowUntrustedServer =
        BitPacker.isBitClear(slotNullabilities, 5) ? input.readBoolean() : null;
    return new RemoteCacheConnector(
        disabledReasonCategory,
        disabledReason,
        storeEnabled,
        url,
        authenticated,
        allowUntrustedServer);
  }
}
