/*
 * Encodes NamedId as a mask byte, then the id as a long when non-zero (bit 0) and the name as a
 * string when non-empty (bit 1). readFields reads the mask, then each flagged payload in that
 * order, falling back to 0 and the empty string.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.actions.NamedId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NamedIdSerializer extends BaseEventSerializer {

  public NamedId readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  public void writeEvent(NamedId value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  public static void writeFields(NamedId event, ScanOutput out, Map<String, Integer> visitedStrings) {
    byte fields = FieldFlags.pack(
      FieldWriter.isNonZero(event.id),             // id
      FieldWriter.isNonEmpty(event.name));         // name
    // The payload writes below follow the byte returned by writeByte, so they agree with the mask
    // the reader will see.
    fields = FieldWriter.writeByte(fields, out);
    if (FieldFlags.isNonNull((short) fields, 0)) {
      FieldWriter.writeLong(event.id, out);
    }
    if (FieldFlags.isNonNull((short) fields, 1)) {
      FieldWriter.writeString(event.name, out, visitedStrings);
    }
  }

  public static NamedId readFields(ScanInput in, List<String> visitedStrings) {
    byte fields = FieldReader.readByte(in);

    long id = 0;
    if (FieldFlags.isNonNull((short) fields, 0)) {
      id = FieldReader.readLong(in);
    }
    // Defaulting to "" rather than null lets an empty name round-trip unchanged: for example, id 7
    // with name "" writes only bit 0 and then the long 7.
    String name = "";
    if (FieldFlags.isNonNull((short) fields, 1)) {
      name = FieldReader.readString(in, visitedStrings);
    }

    return new NamedId(
      id,
      name);
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    writeEvent((NamedId) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
