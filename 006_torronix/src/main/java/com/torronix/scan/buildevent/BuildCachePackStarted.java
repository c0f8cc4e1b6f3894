/*
 * Starts a pack step for a goal execution, holding that goalExecutionId, its own id and the cache
 * key bytes, built by Jackson and printed by toString.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Identifier;
import com.torronix.scan.model.Reportable;

import java.util.Arrays;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildCachePackStarted implements Reportable {
  public final long goalExecutionId;
  public final long id;
  public final byte[] cacheKey;

  @JsonCreator
  public BuildCachePackStarted(@Identifier long goalExecutionId, @Identifier long id, byte[] cacheKey) {
    this.goalExecutionId = goalExecutionId;
    this.id = id;
    // The key bytes go through Preconditions2.copyBytes, and the two ids are stored without
    // checks, so zero or negative values pass through.
    this.cacheKey = Preconditions2.copyBytes(cacheKey);
  }

  @Override
  public String toString() {
    return "MvnBuildCachePackStarted_1_0{" +
        "goalExecutionId=" + goalExecutionId +
        ", id=" + id +
        ", cacheKey=" + Arrays.toString(cacheKey) +
        '}';
  }
}
