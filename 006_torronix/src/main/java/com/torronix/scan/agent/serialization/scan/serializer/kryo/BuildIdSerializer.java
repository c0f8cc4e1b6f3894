/*
 * Serializes ActionFinished events as a bare long id with no presence mask, so each event costs
 * the same fixed payload and an id of 0 is still written. write and read adapt the typed readEvent
 * and writeEvent pair to the Object-based BaseEventSerializer methods.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.actions.ActionFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildIdSerializer extends BaseEventSerializer {

  public ActionFinished readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    // readFields never touches visitedStrings here, because ActionFinished is written as its id
    // alone.
    return readFields(kin, visitedStrings);
  }

  public void writeEvent(ActionFinished value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  public static void writeFields(ActionFinished event, ScanOutput out, Map<String, Integer> visitedStrings) {
    FieldWriter.writeLong(event.id, out);
  }

  public static ActionFinished readFields(ScanInput in, List<String> visitedStrings) {
    long id = FieldReader.readLong(in);

    return new ActionFinished(id);
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    // A value of any other type fails this cast with ClassCastException.
    writeEvent((ActionFinished) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
