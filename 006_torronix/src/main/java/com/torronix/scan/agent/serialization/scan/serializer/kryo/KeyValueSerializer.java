/*
 * Serializes KeyValuePair as a mask byte followed by the key and value strings, each present only
 * when FieldWriter.isNonEmpty held for it at write time. The key is bit 0 and is written before
 * the value at bit 1, the same order readFields consumes them in, and both strings share one
 * visited-strings collection per event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.bazel.KeyValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyValueSerializer extends BaseEventSerializer {

  public KeyValuePair readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  public void writeEvent(KeyValuePair value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  public static void writeFields(KeyValuePair event, ScanOutput out, Map<String, Integer> visitedStrings) {
    byte fields = FieldFlags.pack(
      FieldWriter.isNonEmpty(event.key),           // key
      FieldWriter.isNonEmpty(event.value));        // value
    // The checks below use the byte that writeByte returns.
    fields = FieldWriter.writeByte(fields, out);
    if (FieldFlags.isNonNull((short) fields, 0)) {
      FieldWriter.writeString(event.key, out, visitedStrings);
    }
    if (FieldFlags.isNonNull((short) fields, 1)) {
      FieldWriter.writeString(event.value, out, visitedStrings);
    }
  }

  public static KeyValuePair readFields(ScanInput in, List<String> visitedStrings) {
    byte fields = FieldReader.readByte(in);

    // A missing field comes back as the empty string, not null, so a pair with an empty key is
    // written with bit 0 clear and read back as "".
    String key = "";
    if (FieldFlags.isNonNull((short) fields, 0)) {
      key = FieldReader.readString(in, visitedStrings);
    }
    String value = "";
    if (FieldFlags.isNonNull((short) fields, 1)) {
      value = FieldReader.readString(in, visitedStrings);
    }

    return new KeyValuePair(
      key,
      value);
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    writeEvent((KeyValuePair) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
