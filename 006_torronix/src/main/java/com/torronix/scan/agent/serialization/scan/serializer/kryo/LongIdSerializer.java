package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.build.LongId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LongId has no mask byte. The id is always written as a fixed long, including 0.
 */
public class LongIdSerializer extends BaseEventSerializer {

  public LongId readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  /**
   * A new string map is used for each event. No strings are written here.
   */
  public void writeEvent(LongId value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  public static void writeFields(LongId event, ScanOutput out, Map<String, Integer> visitedStrings) {
    FieldWriter.writeLong(event.id, out);
  }

  public static LongId readFields(ScanInput in, List<String> visitedStrings) {
    // Always reads a long, to match the unconditional write.
    long id = FieldReader.readLong(in);

    return new LongId(id);
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    writeEvent((LongId) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
