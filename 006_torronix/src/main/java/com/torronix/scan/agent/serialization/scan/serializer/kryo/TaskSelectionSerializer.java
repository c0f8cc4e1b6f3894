/*
 * Encodes BuildRequestedTasks_1_0 as a mask byte with one bit for a non-empty requested list (bit
 * 0) and one for a non-empty excluded list (bit 1), each set bit followed by a count and its
 * strings. readFields mirrors that order and returns Collections.emptyList() for a list whose bit
 * is clear. Such a list costs no bytes beyond the mask and comes back immutable.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildRequestedTasks_1_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskSelectionSerializer extends BaseEventSerializer {

  public BuildRequestedTasks_1_0 readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  public void writeEvent(BuildRequestedTasks_1_0 value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  public static void writeFields(BuildRequestedTasks_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
    byte fields = FieldFlags.pack(
      FieldWriter.isNonEmpty(event.requested),             // requested
      FieldWriter.isNonEmpty(event.excluded));             // excluded
    fields = FieldWriter.writeByte(fields, out);
    if (FieldFlags.isNonNull((short) fields, 0)) {
      writeRequested(event.requested, out, visitedStrings);
    }
    if (FieldFlags.isNonNull((short) fields, 1)) {
      writeExcluded(event.excluded, out, visitedStrings);
    }
  }

  /**
   * Writes values.size() as an int, then each string in order; writeExcluded uses the identical
   * layout, so both lists are read with the same readList call shape.
   */
  private static void writeRequested(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
    FieldWriter.writeInt(values.size(), out);
    for (String value : values) {
      FieldWriter.writeString(value, out, visitedStrings);
    }
  }

  private static void writeExcluded(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
    FieldWriter.writeInt(values.size(), out);
    for (String value : values) {
      FieldWriter.writeString(value, out, visitedStrings);
    }
  }

  public static BuildRequestedTasks_1_0 readFields(ScanInput in, List<String> visitedStrings) {
    byte fields = FieldReader.readByte(in);

    // For example, requested ["build"] with an empty excluded list sets only bit 0, so one list is
    // read here and excluded stays the empty list.
    List<String> requested = Collections.emptyList();
    if (FieldFlags.isNonNull((short) fields, 0)) {
      requested = FieldReader.readList(() -> FieldReader.readString(in, visitedStrings), in);
    }

    // The excluded list is read only after requested, matching the write order.
    List<String> excluded = Collections.emptyList();
    if (FieldFlags.isNonNull((short) fields, 1)) {
      excluded = FieldReader.readList(() -> FieldReader.readString(in, visitedStrings), in);
    }

    return new BuildRequestedTasks_1_0(requested, excluded);
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    writeEvent((BuildRequestedTasks_1_0) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
