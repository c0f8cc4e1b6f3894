/*
 * Turns BuildModes_1_1 into a 16-bit mask plus at most one int, and back. Each argument to
 * FieldFlags.pack takes the bit index of its position, and the reader's indices 0 to 10 mirror
 * that, so inserting or reordering a field shifts every later bit. Eleven fields need bits 0 to
 * 10, more than a byte holds, which is why the mask is a short.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildModes_1_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes BuildModes_1_1 as a 16-bit mask. The ten boolean options are stored only as their bits;
 * maxWorkers is the only field that adds a payload.
 */
public class BuildOptionsSerializer2 extends BaseEventSerializer {

  public BuildModes_1_1 readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  public void writeEvent(BuildModes_1_1 value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  public static void writeFields(BuildModes_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
    // For example, daemon true, maxWorkers 4 and every other option false sets bits 6 and 9; the
    // writer emits that mask and then the int 4.
    short fields = FieldFlags.pack(
      FieldWriter.isTrue(event.refreshDependencies),          // refreshDependencies
      FieldWriter.isTrue(event.parallelProjectExecution),     // parallelProjectExecution
      FieldWriter.isTrue(event.rerunTasks),                   // rerunTasks
      FieldWriter.isTrue(event.continuous),                   // continuous
      FieldWriter.isTrue(event.continueOnFailure),            // continueOnFailure
      FieldWriter.isTrue(event.configureOnDemand),            // configureOnDemand
      FieldWriter.isTrue(event.daemon),                       // daemon
      FieldWriter.isTrue(event.offline),                      // offline
      FieldWriter.isTrue(event.dryRun),                       // dryRun
      FieldWriter.isNonZero(event.maxWorkers),                // maxWorkers
      FieldWriter.isTrue(event.taskOutputCache)               // taskOutputCache
    );
    fields = FieldWriter.writeShort(fields, out);
    // Only maxWorkers has a payload, so a maxWorkers of 0 clears bit 9, nothing follows the mask,
    // and the reader restores 0.
    if (FieldFlags.isNonNull(fields, 9)) {
      FieldWriter.writeInt(event.maxWorkers, out);
    }
  }

  public static BuildModes_1_1 readFields(ScanInput in, List<String> visitedStrings) {
    // Each boolean comes straight from its bit, where a set bit means true, and no further bytes
    // are read for it.
    short fields = FieldReader.readShort(in);

    boolean refreshDependencies = FieldFlags.isNonNull(fields, 0);
    boolean parallelProjectExecution = FieldFlags.isNonNull(fields, 1);
    boolean rerunTasks = FieldFlags.isNonNull(fields, 2);
    boolean continuous = FieldFlags.isNonNull(fields, 3);
    boolean continueOnFailure = FieldFlags.isNonNull(fields, 4);
    boolean configureOnDemand = FieldFlags.isNonNull(fields, 5);
    boolean daemon = FieldFlags.isNonNull(fields, 6);
    boolean offline = FieldFlags.isNonNull(fields, 7);
    boolean dryRun = FieldFlags.isNonNull(fields, 8);
    int maxWorkers = 0;
    // This is the only stream read after the mask; the boolean checks around it consume no bytes,
    // so where they sit relative to it does not affect alignment.
    if (FieldFlags.isNonNull(fields, 9)) {
      maxWorkers = FieldReader.readInt(in);
    }
    boolean taskOutputCache = FieldFlags.isNonNull(fields, 10);

    return new BuildModes_1_1(
      refreshDependencies,
      parallelProjectExecution,
      rerunTasks,
      continuous,
      continueOnFailure,
      configureOnDemand,
      daemon,
      offline,
      dryRun,
      maxWorkers,
      taskOutputCache
    );
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    // Any value that is not a BuildModes_1_1 fails this cast with ClassCastException.
    writeEvent((BuildModes_1_1) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
