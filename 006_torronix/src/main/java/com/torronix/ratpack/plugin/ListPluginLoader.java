/*
 * A plugin loader that returns exactly the list it was constructed with.
 */
package com.torronix.ratpack.plugin;

import java.util.List;

final class ListPluginLoader implements PluginLoader {
    private final List<RatpackAppPlugin> plugins;

    ListPluginLoader(List<RatpackAppPlugin> plugins) {
        // Keeps the given list itself rather than a copy.
        this.plugins = plugins;
    }

    @Override
    public List<RatpackAppPlugin> getPlugins() {
        return plugins;
    }
}
