/*
 * Encodes BzlBuildFinished as a single mask byte whose bit 0 carries the failed flag, with no
 * payload after it. readFields decodes the flag directly from that bit.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.buildevent.BzlBuildFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailureSerializer extends BaseEventSerializer {

  public BzlBuildFinished readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  public void writeEvent(BzlBuildFinished value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  public static void writeFields(BzlBuildFinished event, ScanOutput out, Map<String, Integer> visitedStrings) {
    // The byte is written even when failed is false, because readFields always consumes one byte.
    byte fields = FieldFlags.pack(
      FieldWriter.isTrue(event.failed));          // failed
    FieldWriter.writeByte(fields, out);
  }

  public static BzlBuildFinished readFields(ScanInput in, List<String> visitedStrings) {
    byte fields = FieldReader.readByte(in);

    // A clear bit 0 reads back as failed false, so both false and true round-trip through the one
    // byte.
    boolean failed = FieldFlags.isNonNull((short) fields, 0);

    return new BzlBuildFinished(failed);
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    writeEvent((BzlBuildFinished) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
