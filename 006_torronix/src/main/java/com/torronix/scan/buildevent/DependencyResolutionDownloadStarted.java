/*
 * Starts a dependency download identified by id, holding a nullable owner reference and the
 * download url string.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Identifier;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.maven.resolution.DependencyDownloadOwnerRef;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.9")
public class DependencyResolutionDownloadStarted implements Reportable {
  public final long id;
  @Describe(value = "if no owner could be identified")
  public final DependencyDownloadOwnerRef owner;
  public final String url;

  @JsonCreator
  public DependencyResolutionDownloadStarted(@Identifier long id, @Describe DependencyDownloadOwnerRef owner, String url) {
    this.id = id;
    this.owner = owner;
    // url is the only field put through Preconditions2.nonNull. owner carries @Describe and is
    // stored without a check, so it may be null while url goes through the null check.
    this.url = Preconditions2.nonNull(url);
  }

  @Override
  public String toString() {
    return "MvnDependencyResolutionDownloadStarted_1_0{" +
        "id=" + id +
        ", owner=" + owner +
        ", url='" + url + '\'' +
        '}';
  }
}
