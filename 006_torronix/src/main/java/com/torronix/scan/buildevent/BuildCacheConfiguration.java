/*
 * Holds the build cache setup: a category and text for a disabled state, plus the local and remote
 * connector objects. Every field is a nullable reference stored exactly as passed, with no checks,
 * so a reader must test each one for null before use.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.buildcache.DisabledReasonCategory;
import com.torronix.scan.buildcache.LocalCacheConnector;
import com.torronix.scan.buildcache.RemoteCacheConnector;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildCacheConfiguration implements Reportable {
  @Describe(value = "when the cache is globally enabled")
  public final DisabledReasonCategory disabledReasonCategory;
  @Describe(value = "when the cache is globally enabled")
  public final String disabledReason;
  @Describe(value = "when local cache is not configured")
  public final LocalCacheConnector local;
  @Describe(value = "when remote cache is not configured")
  public final RemoteCacheConnector remote;

  @JsonCreator
  public BuildCacheConfiguration(
    @Describe DisabledReasonCategory disabledReasonCategory,
    @Describe String disabledReason,
    @Describe LocalCacheConnector local,
    @Describe RemoteCacheConnector remote) {
    // No argument is validated, and the connector objects are kept by reference, so this instance
    // and its builder hold the same objects.
    this.disabledReasonCategory = disabledReasonCategory;
    this.disabledReason = disabledReason;
    this.local = local;
    this.remote = remote;
  }

  @Override
  public String toString() {
    // Only disabledReason is quoted; the enum and the connectors print through their own toString,
    // or as null.
    return "MvnBuildCacheConfiguration_1_0{" +
        "disabledReasonCategory=" + disabledReasonCategory +
        ", disabledReason='" + disabledReason + '\'' +
        ", local=" + local +
        ", remote=" + remote +
        '}';
  }
}
