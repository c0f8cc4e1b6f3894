package com.torronix.scan.plugin.internal.configuration;

import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationParentData;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;

public final class ConfigurationParents {

    /**
     * Returns the configuration parent ref held by the given context, or null if there is none.
     */
    public static ConfigurationParentRef_1_0 findParentRef(OperationContext ctx) {
        ConfigurationParentData configurationParent = ctx.find(ConfigurationParentData.class);
        // Null covers both a context without ConfigurationParentData and data whose parentRef is
        // null.
        return configurationParent != null ? configurationParent.parentRef: null;
    }
}
