package com.torronix.scan.plugin.internal.capture.configuration;

import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;

/**
 * Attached to an operation that configuration runs in, so that the configuration done in it, in
 * its child operations, can name it.
 */
public final class ConfigurationParentData {

    public final ConfigurationParentRef_1_0 parentRef;

    public ConfigurationParentData(ConfigurationParentRef_1_0 parentRef) {
        this.parentRef = parentRef;
    }
}
