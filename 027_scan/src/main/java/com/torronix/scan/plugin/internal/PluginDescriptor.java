/*
 * Immutable pairing of a Gradle plugin class with the display name used to refer to it.
 */
package com.torronix.scan.plugin.internal;

import org.gradle.api.Plugin;

final public class PluginDescriptor {
    public final Class<? extends Plugin<?>> pluginClass;
    public final String displayName;

    public PluginDescriptor(Class<? extends Plugin<?>> pluginClass, String displayName) {
        this.pluginClass = pluginClass;
        this.displayName = displayName;
    }
}
