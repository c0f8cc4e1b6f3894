/*
 * Closes a remote cache load identified by id, carrying hit, archive size and failure id as
 * nullable boxed values. The fields match the local load finish class one for one, but this class
 * declares schema version 1.0 instead of 1.1.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Identifier;
import com.torronix.scan.model.Reportable;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildCacheRemoteLoadFinished implements Reportable {
  public final long id;
  @Describe(value = "when the load failed")
  public final Boolean hit;
  @Describe(value = "when the load was a miss or failed")
  public final Long archiveSize;
  @Describe(value = "when the load was successful")
  public final Long failureId;

  @JsonCreator
  public BuildCacheRemoteLoadFinished(@Identifier long id, @Describe Boolean hit, @Describe Long archiveSize, @Describe @Identifier Long failureId) {
    this.id = id;
    this.hit = hit;
    this.archiveSize = archiveSize;
    this.failureId = failureId;
  }

  @Override
  public String toString() {
    // For id 5 with hit true and size 2048, this prints MvnBuildCacheRemoteLoadFinished_1_0{id=5,
    // hit=true, archiveSize=2048, failureId=null}.
    return "MvnBuildCacheRemoteLoadFinished_1_0{" +
        "id=" + id +
        ", hit=" + hit +
        ", archiveSize=" + archiveSize +
        ", failureId=" + failureId +
        '}';
  }
}
