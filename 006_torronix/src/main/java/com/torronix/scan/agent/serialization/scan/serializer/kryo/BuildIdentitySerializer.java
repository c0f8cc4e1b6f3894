/*
 * Encodes BuildSrcBuildStarted_1_0 as a one-byte presence mask followed only by the fields whose
 * bit is set: the id (bit 0) when non-zero and buildPath (bit 1) when not null. readFields
 * consumes the same mask and payloads in the same order, so the two sides must change together.
 * readEvent and writeEvent each create a fresh visited-strings collection, so string state from
 * one event does not reach the next.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildSrcBuildStarted_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildIdentitySerializer extends BaseEventSerializer {

  public BuildSrcBuildStarted_1_0 readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  public void writeEvent(BuildSrcBuildStarted_1_0 value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  public static void writeFields(BuildSrcBuildStarted_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
    byte fields = FieldFlags.pack(
      FieldWriter.isNonZero(event.id),              // id
      FieldWriter.isNotNull(event.buildPath));      // buildPath
    fields = FieldWriter.writeByte(fields, out);
    // The branches test the byte returned by writeByte, not the packed value, so the payload
    // follows the mask that was actually written.
    if (FieldFlags.isNonNull((short) fields, 0)) {
      FieldWriter.writeLong(event.id, out);
    }
    if (FieldFlags.isNonNull((short) fields, 1)) {
      FieldWriter.writeString(event.buildPath, out, visitedStrings);
    }
  }

  public static BuildSrcBuildStarted_1_0 readFields(ScanInput in, List<String> visitedStrings) {
    byte fields = FieldReader.readByte(in);

    long id = 0;
    if (FieldFlags.isNonNull((short) fields, 0)) {
      id = FieldReader.readLong(in);
    }
    // A clear bit leaves buildPath null and id 0, so an id of 0 and a null path both round-trip
    // exactly.
    String buildPath = null;
    if (FieldFlags.isNonNull((short) fields, 1)) {
      buildPath = FieldReader.readString(in, visitedStrings);
    }

    return new BuildSrcBuildStarted_1_0(
      id,
      buildPath);
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    writeEvent((BuildSrcBuildStarted_1_0) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
