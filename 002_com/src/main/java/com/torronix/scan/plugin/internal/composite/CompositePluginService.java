/*
 * Pairs two plugin services and exposes them as one, merging their operation and end-of-build
 * listeners into composites that always call the primary before the secondary.
 */
package com.torronix.scan.plugin.internal.composite;

import org.gradle.internal.enterprise.GradleEnterprisePluginEndOfBuildListener;
import org.gradle.internal.enterprise.GradleEnterprisePluginService;
import org.gradle.internal.operations.notify.BuildOperationNotificationListener;

final class CompositePluginService implements GradleEnterprisePluginService {

  /**
   * Package-private so the suppliers in MultiWiring can cast a shared service to this type and
   * hand each half to its own plugin application.
   */
  final GradleEnterprisePluginService primary;
  final GradleEnterprisePluginService secondary;

  CompositePluginService(GradleEnterprisePluginService primary, GradleEnterprisePluginService secondary) {
    this.primary = primary;
    this.secondary = secondary;
  }

  @Override
  public BuildOperationNotificationListener getBuildOperationNotificationListener() {
    return new CompositeOperationListener(primary.getBuildOperationNotificationListener(), secondary.getBuildOperationNotificationListener());
  }

  @Override
  public GradleEnterprisePluginEndOfBuildListener getEndOfBuildListener() {
    return new CompositeEndOfBuildListener(primary.getEndOfBuildListener(), secondary.getEndOfBuildListener());
  }

}
