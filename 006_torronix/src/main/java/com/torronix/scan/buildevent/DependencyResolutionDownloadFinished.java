/*
 * Ends a dependency download identified by id, with a nullable size and a nullable failure id,
 * both stored unchecked.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Identifier;
import com.torronix.scan.model.Reportable;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.9")
public class DependencyResolutionDownloadFinished implements Reportable {
  public final long id;
  @Describe(value = "when the download failed")
  public final Long size;
  @Describe(value = "when the download was successful")
  public final Long failureId;

  @JsonCreator
  public DependencyResolutionDownloadFinished(@Identifier long id, @Describe Long size, @Describe @Identifier Long failureId) {
    this.id = id;
    this.size = size;
    this.failureId = failureId;
  }

  @Override
  public String toString() {
    // For id 12 with size 500 and no failure id, this prints
    // MvnDependencyResolutionDownloadFinished_1_0{id=12, size=500, failureId=null}.
    return "MvnDependencyResolutionDownloadFinished_1_0{" +
        "id=" + id +
        ", size=" + size +
        ", failureId=" + failureId +
        '}';
  }
}
