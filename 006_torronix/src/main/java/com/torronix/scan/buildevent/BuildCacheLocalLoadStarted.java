/*
 * Opens a local cache load: it links the load to a goal execution through goalExecutionId, gives
 * it its own id and records the cache key bytes.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Identifier;
import com.torronix.scan.model.Reportable;

import java.util.Arrays;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.1")
public class BuildCacheLocalLoadStarted implements Reportable {
  public final long goalExecutionId;
  public final long id;
  public final byte[] cacheKey;

  @JsonCreator
  public BuildCacheLocalLoadStarted(@Identifier long goalExecutionId, @Identifier long id, byte[] cacheKey) {
    this.goalExecutionId = goalExecutionId;
    this.id = id;
    // The key goes through Preconditions2.copyBytes rather than being stored directly. toString
    // prints it with Arrays.toString, so a key {1, -1} shows as cacheKey=[1, -1].
    this.cacheKey = Preconditions2.copyBytes(cacheKey);
  }

  @Override
  public String toString() {
    return "MvnBuildCacheLocalLoadStarted_1_0{" +
        "goalExecutionId=" + goalExecutionId +
        ", id=" + id +
        ", cacheKey=" + Arrays.toString(cacheKey) +
        '}';
  }
}
