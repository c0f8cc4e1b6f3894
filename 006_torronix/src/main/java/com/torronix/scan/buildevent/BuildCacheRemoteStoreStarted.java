/*
 * Starts a remote cache store for one goal execution, recording the store id, the cache key bytes
 * and an archive size held as a primitive long.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Identifier;
import com.torronix.scan.model.Reportable;

import java.util.Arrays;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildCacheRemoteStoreStarted implements Reportable {
  public final long goalExecutionId;
  public final long id;
  public final byte[] cacheKey;
  public final long archiveSize;

  @JsonCreator
  public BuildCacheRemoteStoreStarted(@Identifier long goalExecutionId, @Identifier long id, byte[] cacheKey, long archiveSize) {
    this.goalExecutionId = goalExecutionId;
    this.id = id;
    // The key goes through copyBytes, and whatever it returns is printed by Arrays.toString, which
    // shows null for a null array.
    this.cacheKey = Preconditions2.copyBytes(cacheKey);
    this.archiveSize = archiveSize;
  }

  @Override
  public String toString() {
    return "MvnBuildCacheRemoteStoreStarted_1_0{" +
        "goalExecutionId=" + goalExecutionId +
        ", id=" + id +
        ", cacheKey=" + Arrays.toString(cacheKey) +
        ", archiveSize=" + archiveSize +
        '}';
  }
}
