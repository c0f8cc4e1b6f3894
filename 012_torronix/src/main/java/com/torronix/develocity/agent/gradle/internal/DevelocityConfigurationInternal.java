/*
 * Narrows getBuildScan to the internal build scan type, so plugin code reaches its extra members
 * without a cast.
 */
package com.torronix.develocity.agent.gradle.internal;

import com.torronix.develocity.agent.gradle.DevelocityConfiguration;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationInternal;

public interface DevelocityConfigurationInternal extends DevelocityConfiguration {

    @Override
    BuildScanConfigurationInternal getBuildScan();
}
