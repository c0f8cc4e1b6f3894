package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.build.UploadSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The single flag is the whole encoding: one byte with no payload.
 */
public class UploadSettingsSerializer extends BaseEventSerializer {

  public UploadSettings readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  /**
   * A new string map is used for each event. No strings are written here.
   */
  public void writeEvent(UploadSettings value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  public static void writeFields(UploadSettings event, ScanOutput out, Map<String, Integer> visitedStrings) {
    byte fields = FieldFlags.pack(
      FieldWriter.isTrue(event.uploadInBackground));             // uploadInBackground
    fields = FieldWriter.writeByte(fields, out);
  }

  public static UploadSettings readFields(ScanInput in, List<String> visitedStrings) {
    byte fields = FieldReader.readByte(in);

    // uploadInBackground is carried only by bit 0.
    boolean uploadInBackground = FieldFlags.isNonNull((short) fields, 0);

    return new UploadSettings(uploadInBackground);
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    writeEvent((UploadSettings) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
