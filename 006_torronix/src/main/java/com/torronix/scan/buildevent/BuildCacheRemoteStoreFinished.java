/*
 * Ends a remote cache store identified by id. stored and failureId are boxed, so either may be
 * null, and the constructor accepts any combination of them.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Identifier;
import com.torronix.scan.model.Reportable;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildCacheRemoteStoreFinished implements Reportable {
  public final long id;
  @Describe(value = "when the store failed")
  public final Boolean stored;
  @Describe(value = "when the store was successful")
  public final Long failureId;

  @JsonCreator
  public BuildCacheRemoteStoreFinished(@Identifier long id, @Describe Boolean stored, @Describe @Identifier Long failureId) {
    this.id = id;
    this.stored = stored;
    this.failureId = failureId;
  }

  @Override
  public String toString() {
    // For id 3 with stored true and no failure id, this prints
    // MvnBuildCacheRemoteStoreFinished_1_0{id=3, stored=true, failureId=null}.
    return "MvnBuildCacheRemoteStoreFinished_1_0{" +
        "id=" + id +
        ", stored=" + stored +
        ", failureId=" + failureId +
        '}';
  }
}
