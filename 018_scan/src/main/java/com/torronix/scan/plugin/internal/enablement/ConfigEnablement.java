/*
 * Maps Gradle's build scan config, collected from the BuildScanConfigProvider service with
 * PluginMetadata, to ScanEnablement; ScanEnablement consults it from Gradle 4.0 on.
 */
package com.torronix.scan.plugin.internal.enablement;

import com.torronix.scan.agent.gradle.service.GradleServices;

import org.gradle.api.invocation.Gradle;
import org.gradle.internal.scan.config.BuildScanConfig;
import org.gradle.internal.scan.config.BuildScanConfigProvider;

final class ConfigEnablement {
    private ConfigEnablement() {}

    static ScanEnablement resolve(Gradle gradle) {
        BuildScanConfig config = GradleServices.lookup(gradle, BuildScanConfigProvider.class)
            .collect(new PluginMetadata());

        // Enabled is tested first, so a config that reports both enabled and disabled resolves to
        // ENABLED.
        if (config.isEnabled()) {
            return ScanEnablement.ENABLED;
        }

        if (config.isDisabled()) {
            return ScanEnablement.DISABLED;
        }

        return ScanEnablement.NONE;
    }
}
