/*
 * Holds three primitive long totals for dependency resolution, named projectMillis, pluginMillis
 * and unknownMillis, stored with no checks and printed by toString.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Reportable;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.9")
public class DependencyResolutionDurationSummary implements Reportable {
  /**
   * No sum is stored, so a reader computes the total, e.g. 120 + 30 + 5 gives 155; values near
   * Long.MAX_VALUE overflow when added.
   */
  public final long projectMillis;
  public final long pluginMillis;
  public final long unknownMillis;

  @JsonCreator
  public DependencyResolutionDurationSummary(long projectMillis, long pluginMillis, long unknownMillis) {
    this.projectMillis = projectMillis;
    this.pluginMillis = pluginMillis;
    this.unknownMillis = unknownMillis;
  }

  @Override
  public String toString() {
    return "MvnDependencyResolutionDurationSummary_1_0{" +
        "projectMillis=" + projectMillis +
        ", pluginMillis=" + pluginMillis +
        ", unknownMillis=" + unknownMillis +
        '}';
  }
}
