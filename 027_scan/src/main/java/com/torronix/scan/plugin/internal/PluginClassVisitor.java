/*
 * Callback invoked with each plugin class a caller visits.
 */
package com.torronix.scan.plugin.internal;

public interface PluginClassVisitor {
    void visitPluginClass(Class<?> pluginClass);
}
