/*
 * Starts an unpack step for a goal execution, holding goalExecutionId, its own id, the cache key
 * bytes and the archive size.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Identifier;
import com.torronix.scan.model.Reportable;

import java.util.Arrays;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildCacheUnpackStarted implements Reportable {
  public final long goalExecutionId;
  public final long id;
  public final byte[] cacheKey;
  /**
   * Primitive long with no range check, so a negative value is stored as given.
   */
  public final long archiveSize;

  @JsonCreator
  public BuildCacheUnpackStarted(@Identifier long goalExecutionId, @Identifier long id, byte[] cacheKey, long archiveSize) {
    this.goalExecutionId = goalExecutionId;
    this.id = id;
    // The key passes through Preconditions2.copyBytes, as in the other start events.
    this.cacheKey = Preconditions2.copyBytes(cacheKey);
    this.archiveSize = archiveSize;
  }

  @Override
  public String toString() {
    return "MvnBuildCacheUnpackStarted_1_0{" +
      "goalExecutionId=" + goalExecutionId +
      ", id=" + id +
      ", cacheKey=" + Arrays.toString(cacheKey) +
      ", archiveSize=" + archiveSize +
      '}';
  }
}
