/*
 * Serializes ActionExecuted with a 16-bit presence mask, since its thirteen fields need bits 0 to
 * 12, followed by a payload for every set bit except bit 4. success lives only in bit 4, and the
 * other fields are written in bit order as longs, strings, ints, file entries via
 * FileEntrySerializer, length-prefixed lists and a variable-length long. readFields walks the same
 * bits in the same order and substitutes a default for each clear bit, so the writer's and
 * reader's sequences must change together.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.actions.ActionExecuted;
import com.torronix.scan.bzl.file.BzlFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFinishedSerializer extends BaseEventSerializer {

  public ActionExecuted readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  public void writeEvent(ActionExecuted value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  public static void writeFields(ActionExecuted event, ScanOutput out, Map<String, Integer> visitedStrings) {
    // Each pack argument's position is its bit index; for example, id 5 with success true and
    // every other field zero, empty or null sets bits 0 and 4, and only the long 5 follows the
    // mask.
    short fields = FieldFlags.pack(
      FieldWriter.isNonZero(event.id),                  // id
      FieldWriter.isNonEmpty(event.primaryOutputPath),  // primaryOutputPath
      FieldWriter.isNotNull(event.configurationId),     // configurationId
      FieldWriter.isNotNull(event.label),               // label
      FieldWriter.isTrue(event.success),                // success
      FieldWriter.isNonEmpty(event.type),               // type
      FieldWriter.isNonZero(event.exitCode),            // exitCode
      FieldWriter.isNotNull(event.stdout),              // stdout
      FieldWriter.isNotNull(event.stderr),              // stderr
      FieldWriter.isNotNull(event.primaryOutput),       // primaryOutput
      FieldWriter.isNonEmpty(event.commandLine),        // commandLine
      FieldWriter.isNonEmpty(event.metadataLogs),       // metadataLogs
      FieldWriter.isNotNull(event.failureId)            // failureId
    );
    fields = FieldWriter.writeShort(fields, out);
    if (FieldFlags.isNonNull(fields, 0)) {
      FieldWriter.writeLong(event.id, out);
    }
    if (FieldFlags.isNonNull(fields, 1)) {
      FieldWriter.writeString(event.primaryOutputPath, out, visitedStrings);
    }
    if (FieldFlags.isNonNull(fields, 2)) {
      // configurationId is a nullable Long checked with isNotNull; once its bit is set, the
      // unboxed value goes out as a fixed long.
      FieldWriter.writeLong(event.configurationId, out);
    }
    if (FieldFlags.isNonNull(fields, 3)) {
      FieldWriter.writeString(event.label, out, visitedStrings);
    }
    // Bit 4 has no branch because success carries no payload beyond its mask bit.
    if (FieldFlags.isNonNull(fields, 5)) {
      FieldWriter.writeString(event.type, out, visitedStrings);
    }
    if (FieldFlags.isNonNull(fields, 6)) {
      FieldWriter.writeInt(event.exitCode, out);
    }
    if (FieldFlags.isNonNull(fields, 7)) {
      FileEntrySerializer.writeEntry(event.stdout, out, visitedStrings);
    }
    if (FieldFlags.isNonNull(fields, 8)) {
      FileEntrySerializer.writeEntry(event.stderr, out, visitedStrings);
    }
    if (FieldFlags.isNonNull(fields, 9)) {
      FileEntrySerializer.writeEntry(event.primaryOutput, out, visitedStrings);
    }
    if (FieldFlags.isNonNull(fields, 10)) {
      writeCommandLine(event.commandLine, out, visitedStrings);
    }
    if (FieldFlags.isNonNull(fields, 11)) {
      writeLogs(event.metadataLogs, out, visitedStrings);
    }
    if (FieldFlags.isNonNull(fields, 12)) {
      // failureId goes out as a variable-length long, unlike id and configurationId, and
      // readFields must use readVarLong to match.
      FieldWriter.writeVarLong(event.failureId, out);
    }
  }

  /**
   * Writes the element count as an int, then every string in list order; readFields reads it back
   * through FieldReader.readList with a string reader.
   */
  private static void writeCommandLine(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
    FieldWriter.writeInt(values.size(), out);
    for (String value : values) {
      FieldWriter.writeString(value, out, visitedStrings);
    }
  }

  /**
   * Uses the same count-then-elements layout as writeCommandLine, but each element is a BzlFile
   * written as a file entry.
   */
  private static void writeLogs(List<? extends BzlFile> values, ScanOutput out, Map<String, Integer> visitedStrings) {
    FieldWriter.writeInt(values.size(), out);
    for (BzlFile value : values) {
      FileEntrySerializer.writeEntry(value, out, visitedStrings);
    }
  }

  public static ActionExecuted readFields(ScanInput in, List<String> visitedStrings) {
    short fields = FieldReader.readShort(in);

    long id = 0;
    if (FieldFlags.isNonNull(fields, 0)) {
      id = FieldReader.readLong(in);
    }
    // Defaults differ by field: primaryOutputPath and type fall back to "", while label,
    // configurationId, failureId and the three files fall back to null. id and exitCode fall back
    // to 0, and both lists to an immutable empty list.
    String primaryOutputPath = "";
    if (FieldFlags.isNonNull(fields, 1)) {
      primaryOutputPath = FieldReader.readString(in, visitedStrings);
    }
    Long configurationId = null;
    if (FieldFlags.isNonNull(fields, 2)) {
      configurationId = FieldReader.readLong(in);
    }
    String label = null;
    if (FieldFlags.isNonNull(fields, 3)) {
      label = FieldReader.readString(in, visitedStrings);
    }
    // success is read from bit 4 without consuming bytes, so its place between label and type does
    // not affect stream alignment.
    boolean success = FieldFlags.isNonNull(fields, 4);
    String type = "";
    if (FieldFlags.isNonNull(fields, 5)) {
      type = FieldReader.readString(in, visitedStrings);
    }
    int exitCode = 0;
    if (FieldFlags.isNonNull(fields, 6)) {
      exitCode = FieldReader.readInt(in);
    }
    BzlFile stdout = null;
    if (FieldFlags.isNonNull(fields, 7)) {
      stdout = FileEntrySerializer.readEntry(in, visitedStrings);
    }
    BzlFile stderr = null;
    if (FieldFlags.isNonNull(fields, 8)) {
      stderr = FileEntrySerializer.readEntry(in, visitedStrings);
    }
    BzlFile primaryOutput = null;
    if (FieldFlags.isNonNull(fields, 9)) {
      primaryOutput = FileEntrySerializer.readEntry(in, visitedStrings);
    }
    List<String> commandLine = Collections.emptyList();
    if (FieldFlags.isNonNull(fields, 10)) {
      // The lambda reads from the same in and visitedStrings, so each element continues from the
      // current stream position.
      commandLine = FieldReader.readList(() -> FieldReader.readString(in, visitedStrings), in);
    }
    List<BzlFile> metadataLogs = Collections.emptyList();
    if (FieldFlags.isNonNull(fields, 11)) {
      metadataLogs = FieldReader.readList(() -> FileEntrySerializer.readEntry(in, visitedStrings), in);
    }
    Long failureId = null;
    if (FieldFlags.isNonNull(fields, 12)) {
      failureId = FieldReader.readVarLong(in);
    }

    return new ActionExecuted(
      id,
      primaryOutputPath,
      configurationId,
      label,
      success,
      type,
      exitCode,
      stdout,
      stderr,
      primaryOutput,
      commandLine,
      metadataLogs,
      failureId);
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    writeEvent((ActionExecuted) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
