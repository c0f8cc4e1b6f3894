/*
 * Discovers plugins through Java's ServiceLoader, keeps the ones the filter accepts, and returns
 * them as an unmodifiable list.
 */
package com.torronix.ratpack.plugin;

import com.torronix.obfuscation.ObfuscationControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Predicate;

final class ServicePluginLoader implements PluginLoader {
    /**
     * The holder class delays ServiceLoader.load until the first getPlugins call and shares one
     * loader across all instances.
     */
    private static final class PluginServiceHolder {
        static final ServiceLoader<RatpackAppPlugin> loader = ServiceLoader.load(RatpackAppPlugin.class);
    }

    private final Predicate<RatpackAppPlugin> filter;

    ServicePluginLoader(Predicate<RatpackAppPlugin> filter) {
        this.filter = filter;
    }

    @Override
    public List<RatpackAppPlugin> getPlugins() {
        ArrayList<RatpackAppPlugin> plugins = new ArrayList<>();
        // ServiceLoader caches the providers it has instantiated, so repeated calls reuse the same
        // plugin objects.
        PluginServiceHolder.loader.iterator().forEachRemaining((plugin) -> {
            // Every discovered plugin goes through requireClassName before the filter runs,
            // including plugins the filter then rejects.
            ObfuscationControl.requireClassName(plugin.getClass(), () -> "is an app plugin loaded through service loader");
            if (filter.test(plugin)) {
                plugins.add(plugin);
            }
        });
        return Collections.unmodifiableList(plugins);
    }
}
