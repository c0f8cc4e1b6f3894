/*
 * Immutable record pairing a plugin class with its classified code source type and decoded
 * location path, where the path may be null.
 */
package com.torronix.scan.plugin.internal.codesource;

import com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1;

public final class CodeSourceInfo {

    /**
     * Package-private; the other resolvers use it as the identity key of their per-class caches.
     */
    final Class<?> pluginClass;
    public final PluginCodeSourceType_1 sourceType;
    public final String sourcePath;

    CodeSourceInfo(Class<?> pluginClass, PluginCodeSourceType_1 sourceType, String sourcePath) {
        this.pluginClass = pluginClass;
        this.sourceType = sourceType;
        this.sourcePath = sourcePath;
    }
}
