/*
 * Snapshot of the options a build ran with: a thread count, five flags that are primitive booleans
 * and so always hold a value, and eight Boolean flags marked @Describe that may be null. Jackson
 * builds it through the fourteen-argument constructor, which assigns each parameter to its
 * same-named field with no validation. toString prints every field in declaration order.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Reportable;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildModes implements Reportable {
  /**
   * Stored as passed; zero or negative counts are not rejected.
   */
  public final int maxThreads;
  public final boolean errors;
  public final boolean nonRecursive;
  public final boolean noSnapshotUpdates;
  public final boolean offline;
  public final boolean updateSnapshots;
  /**
   * From here on each flag is a Boolean, so null is a third value apart from true and false.
   * Unboxing one without a null check, as in if (debug), throws NullPointerException when it is
   * null.
   */
  @Describe(value = "when build mode cannot be captured")
  public final Boolean batchMode;
  @Describe(value = "when build mode cannot be captured")
  public final Boolean debug;
  @Describe(value = "when build mode cannot be captured")
  public final Boolean failAtEnd;
  @Describe(value = "when build mode cannot be captured")
  public final Boolean failFast;
  @Describe(value = "when build mode cannot be captured")
  public final Boolean failNever;
  @Describe(value = "when build mode cannot be captured")
  public final Boolean laxChecksums;
  @Describe(value = "when build mode cannot be captured")
  public final Boolean quiet;
  @Describe(value = "when build mode cannot be captured")
  public final Boolean strictChecksums;

  /**
   * Callers who build this directly pass 14 positional values. Swapping two adjacent Boolean
   * arguments, such as failAtEnd and failFast, still compiles and assigns each value to the wrong
   * mode.
   */
  @JsonCreator
  public BuildModes(int maxThreads, boolean errors, boolean nonRecursive, boolean noSnapshotUpdates, boolean offline, boolean updateSnapshots,
                    @Describe Boolean batchMode, @Describe Boolean debug,
                    @Describe Boolean failAtEnd, @Describe Boolean failFast,
                    @Describe Boolean failNever, @Describe Boolean laxChecksums,
                    @Describe Boolean quiet, @Describe Boolean strictChecksums) {
    this.maxThreads = maxThreads;
    this.errors = errors;
    this.nonRecursive = nonRecursive;
    this.noSnapshotUpdates = noSnapshotUpdates;
    this.offline = offline;
    this.updateSnapshots = updateSnapshots;
    this.batchMode = batchMode;
    this.debug = debug;
    this.failAtEnd = failAtEnd;
    this.failFast = failFast;
    this.failNever = failNever;
    this.laxChecksums = laxChecksums;
    this.quiet = quiet;
    this.strictChecksums = strictChecksums;
  }

  @Override
  public String toString() {
    // Nulls print as null. With maxThreads 4 and no boxed flag set, the output ends with ...,
    // quiet=null, strictChecksums=null}.
    return "MvnBuildModes_1_0{" +
        "maxThreads=" + maxThreads +
        ", errors=" + errors +
        ", nonRecursive=" + nonRecursive +
        ", noSnapshotUpdates=" + noSnapshotUpdates +
        ", offline=" + offline +
        ", updateSnapshots=" + updateSnapshots +
        ", batchMode=" + batchMode +
        ", debug=" + debug +
        ", failAtEnd=" + failAtEnd +
        ", failFast=" + failFast +
        ", failNever=" + failNever +
        ", laxChecksums=" + laxChecksums +
        ", quiet=" + quiet +
        ", strictChecksums=" + strictChecksums +
        '}';
  }
}
