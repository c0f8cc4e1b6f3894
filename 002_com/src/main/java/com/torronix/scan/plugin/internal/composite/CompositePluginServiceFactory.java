/*
 * Builds one combined plugin service from two factories, which lets a single check-in cover two
 * plugin applications at once.
 */
package com.torronix.scan.plugin.internal.composite;

import org.gradle.internal.enterprise.GradleEnterprisePluginBuildState;
import org.gradle.internal.enterprise.GradleEnterprisePluginConfig;
import org.gradle.internal.enterprise.GradleEnterprisePluginRequiredServices;
import org.gradle.internal.enterprise.GradleEnterprisePluginService;
import org.gradle.internal.enterprise.GradleEnterprisePluginServiceFactory;

final class CompositePluginServiceFactory implements GradleEnterprisePluginServiceFactory {

  private final GradleEnterprisePluginServiceFactory primary;
  private final GradleEnterprisePluginServiceFactory secondary;

  CompositePluginServiceFactory(GradleEnterprisePluginServiceFactory primary, GradleEnterprisePluginServiceFactory secondary) {
    this.primary = primary;
    this.secondary = secondary;
  }

  @Override
  public GradleEnterprisePluginService create(GradleEnterprisePluginConfig config, GradleEnterprisePluginRequiredServices requiredServices, GradleEnterprisePluginBuildState buildState) {
    // Both factories get the identical config, required services and build state, and
    // primary.create runs first; if either throws, no composite is built. The result keeps the two
    // services as its primary and secondary halves, which MultiWiring later splits apart.
    return new CompositePluginService(primary.create(config, requiredServices, buildState), secondary.create(config, requiredServices, buildState));
  }

}
