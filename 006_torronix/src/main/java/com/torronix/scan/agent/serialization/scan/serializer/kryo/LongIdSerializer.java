/*
 * Serializes BuildSrcBuildFinished_1_0 as its id alone, written with FieldWriter.writeLong and
 * read back with FieldReader.readLong, so the reader must consume exactly that one long for the
 * stream to stay aligned.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildSrcBuildFinished_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BuildSrcBuildFinished_1_0 has no mask byte. The id is always written as a fixed long, including 0.
 */
public class LongIdSerializer extends BaseEventSerializer {

  public BuildSrcBuildFinished_1_0 readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  public void writeEvent(BuildSrcBuildFinished_1_0 value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  /**
   * The visitedStrings map is unused here because the event has no string field.
   */
  public static void writeFields(BuildSrcBuildFinished_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
    FieldWriter.writeLong(event.id, out);
  }

  public static BuildSrcBuildFinished_1_0 readFields(ScanInput in, List<String> visitedStrings) {
    long id = FieldReader.readLong(in);

    // An id of 0 reads back as 0 here, not as an absent field.
    return new BuildSrcBuildFinished_1_0(id);
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    // A value of any other type fails this cast with ClassCastException.
    writeEvent((BuildSrcBuildFinished_1_0) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
