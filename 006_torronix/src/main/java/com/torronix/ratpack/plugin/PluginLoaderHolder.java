/*
 * Holds a per-thread current plugin loader, which runWith sets only for the length of one piece of
 * work.
 */
package com.torronix.ratpack.plugin;

import java.util.Optional;
import java.util.function.Supplier;

final class PluginLoaderHolder {
    private static final ThreadLocal<PluginLoader> current = new ThreadLocal<>();

    static Optional<PluginLoader> getCurrent() {
        return Optional.ofNullable(current.get());
    }

    static <T> T runWith(PluginLoader pluginLoader, Supplier<T> work) {
        PluginLoader prev = current.get();
        current.set(pluginLoader);
        try {
            return work.get();
        } finally {
            // Restores the previous loader even if work throws, so nested runWith calls unwind to
            // the outer loader.
            current.set(prev);
        }
    }
}
