/*
 * Ends an unpack step identified by id, with a nullable entry count and a nullable failure id.
 * Unlike the pack finish class, it has no archive size.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Identifier;
import com.torronix.scan.model.Reportable;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildCacheUnpackFinished implements Reportable {
  public final long id;
  @Describe(value = "when the unpack failed")
  public final Long archiveEntryCount;
  @Describe(value = "when the unpack was successful")
  public final Long failureId;

  @JsonCreator
  public BuildCacheUnpackFinished(@Identifier long id, @Describe Long archiveEntryCount, @Describe @Identifier Long failureId) {
    this.id = id;
    this.archiveEntryCount = archiveEntryCount;
    this.failureId = failureId;
  }

  @Override
  public String toString() {
    // For id 9 with 40 entries, this prints MvnBuildCacheUnpackFinished_1_0{id=9,
    // archiveEntryCount=40, failureId=null}.
    return "MvnBuildCacheUnpackFinished_1_0{" +
      "id=" + id +
      ", archiveEntryCount=" + archiveEntryCount +
      ", failureId=" + failureId +
      '}';
  }
}
