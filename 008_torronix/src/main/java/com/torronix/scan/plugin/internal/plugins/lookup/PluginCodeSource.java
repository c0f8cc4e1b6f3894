package com.torronix.scan.plugin.internal.plugins.lookup;

/**
 * A plugin class and the path of the jar or class directory it was loaded from; null when it has no
 * file location.
 */
public final class PluginCodeSource {

    final Class<?> pluginClass;
    final String codePath;

    public PluginCodeSource(Class<?> pluginClass, String codePath) {
        this.pluginClass = pluginClass;
        this.codePath = codePath;
    }
}
