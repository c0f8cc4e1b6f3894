/*
 * Encodes BuildScanUploadSettings_1_0 as one mask byte whose bit 0 holds uploadInBackground; no
 * payload follows, and readFields recovers the flag from that bit alone.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildScanUploadSettings_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadSettingsSerializer extends BaseEventSerializer {

  public BuildScanUploadSettings_1_0 readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  public void writeEvent(BuildScanUploadSettings_1_0 value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  public static void writeFields(BuildScanUploadSettings_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
    byte fields = FieldFlags.pack(
      FieldWriter.isTrue(event.uploadInBackground));             // uploadInBackground
    // The mask byte is written even when the flag is false, because readFields always consumes one
    // byte.
    fields = FieldWriter.writeByte(fields, out);
  }

  public static BuildScanUploadSettings_1_0 readFields(ScanInput in, List<String> visitedStrings) {
    byte fields = FieldReader.readByte(in);

    // For example, uploadInBackground true sets bit 0 and reads back true, while a zero mask reads
    // back false.
    boolean uploadInBackground = FieldFlags.isNonNull((short) fields, 0);

    return new BuildScanUploadSettings_1_0(uploadInBackground);
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    // A value of any other type fails this cast with ClassCastException.
    writeEvent((BuildScanUploadSettings_1_0) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
