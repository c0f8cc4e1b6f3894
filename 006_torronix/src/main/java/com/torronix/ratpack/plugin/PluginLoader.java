/*
 * Chooses where Ratpack app plugins come from: a fixed list, the Java service loader, or a loader
 * that runWith binds to the calling thread.
 */
package com.torronix.ratpack.plugin;

import com.google.common.base.Predicates;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * Utility to load Ratpack app plugins as {@code RatpackAppPlugin} instances.
 */
public interface PluginLoader {
    static <T> T runWith(PluginLoader pluginLoader, Supplier<T> work) {
        return PluginLoaderHolder.runWith(pluginLoader, work);
    }

    static PluginLoader of(RatpackAppPlugin... plugins) {
        return of(Arrays.asList(plugins));
    }

    static PluginLoader of(List<RatpackAppPlugin> plugins) {
        return new ListPluginLoader(plugins);
    }

    static PluginLoader current() {
        // Prefers the loader bound to this thread by runWith; otherwise builds a new service-based
        // loader that accepts every plugin, on each call.
        return PluginLoaderHolder.getCurrent().orElseGet(PluginLoader::defaultLoader);
    }

    static PluginLoader defaultLoader() {
        return new ServicePluginLoader(Predicates.alwaysTrue());
    }

    List<RatpackAppPlugin> getPlugins();
}
