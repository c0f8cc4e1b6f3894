/*
 * Handles BuildStarted_1_0, which has no serialized state: the write path emits nothing, the read
 * path consumes nothing, and nothing in this class tells one BuildStarted_1_0 apart from another.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes and reads zero bytes. Each read returns a new BuildStarted_1_0.
 */
public class EmptyEventSerializer extends BaseEventSerializer {

  public BuildStarted_1_0 readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  public void writeEvent(BuildStarted_1_0 value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  /**
   * The stream position is unchanged after this call, and readFields must likewise read nothing to
   * stay aligned.
   */
  public static void writeFields(BuildStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
    // empty
  }

  public static BuildStarted_1_0 readFields(ScanInput in, List<String> visitedStrings) {
    // empty
    return new BuildStarted_1_0();
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    writeEvent((BuildStarted_1_0) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
