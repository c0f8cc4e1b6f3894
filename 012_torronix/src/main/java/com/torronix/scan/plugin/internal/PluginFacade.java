package com.torronix.scan.plugin.internal;

import java.io.Serializable;

/**
 * Names one application of the plugin: its class, the legacy plugin class and id it stands beside,
 * and the name its messages use.
 */
public final class PluginFacade implements Serializable {

    public final Class<?> pluginClass;
    public final Class<?> legacyPluginClass;
    public final String legacyPluginId;
    public final String displayName;
    public final String loggerName;

    /**
     * A plugin with no legacy plugin beside it.
     */
    public PluginFacade(Class<?> pluginClass, String displayName) {
        this(pluginClass, pluginClass, null, displayName);
    }

    public PluginFacade(Class<?> pluginClass, Class<?> legacyPluginClass, String legacyPluginId, String displayName) {
        this.pluginClass = pluginClass;
        this.legacyPluginClass = legacyPluginClass;
        this.legacyPluginId = legacyPluginId;
        this.displayName = displayName;
        this.loggerName = pluginClass.getName();
    }
}
