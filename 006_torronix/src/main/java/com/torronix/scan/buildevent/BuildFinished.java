/*
 * Final build outcome: a primitive failed flag plus a list of failure ids marked @Describe.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Reportable;

import java.util.List;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildFinished implements Reportable {
  public final boolean failed;
  @Describe
  public final List<Long> failureIds;

  @JsonCreator
  public BuildFinished(boolean failed, @Describe List<Long> failureIds) {
    this.failed = failed;
    // failed and failureIds are not cross-checked, so failed may be true with an empty list or
    // false with entries. The list goes through copyList.
    this.failureIds = Preconditions2.copyList(failureIds);
  }

  @Override
  public String toString() {
    return "MvnBuildFinished_1_0{" +
        "failed=" + failed +
        ", failureIds=" + failureIds +
        '}';
  }
}
