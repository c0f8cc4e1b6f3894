/*
 * Ends a pack step identified by id, reporting an archive size, an entry count and a failure id,
 * each a nullable Long. Nothing in the code ties the three together: a caller may set any mix of
 * them, and the constructor stores them unchecked.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Identifier;
import com.torronix.scan.model.Reportable;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildCachePackFinished implements Reportable {
  public final long id;
  @Describe(value = "when the pack failed")
  public final Long archiveSize;
  @Describe(value = "when the pack failed")
  public final Long archiveEntryCount;
  @Describe(value = "when the pack was successful")
  public final Long failureId;

  @JsonCreator
  public BuildCachePackFinished(@Identifier long id, @Describe Long archiveSize, @Describe Long archiveEntryCount, @Describe @Identifier Long failureId) {
    this.id = id;
    this.archiveSize = archiveSize;
    this.archiveEntryCount = archiveEntryCount;
    this.failureId = failureId;
  }

  @Override
  public String toString() {
    // For id 7 with only the entry count 3 set, this prints MvnBuildCachePackFinished_1_0{id=7,
    // archiveSize=null, archiveEntryCount=3, failureId=null}.
    return "MvnBuildCachePackFinished_1_0{" +
      "id=" + id +
      ", archiveSize=" + archiveSize +
      ", archiveEntryCount=" + archiveEntryCount +
      ", failureId=" + failureId +
      '}';
  }
}
