package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.develocity.agent.deprecation.DeprecationCategory;
import com.torronix.develocity.agent.deprecation.DeprecationCollector;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.gradle.api.provider.Provider;

/**
 * An older extension over its replacement: each call is forwarded, and reported to the collector
 * when there is one. The names given carry neither prefix; the deprecated name takes the older
 * extension's prefix and the replacement the newer one's, the replacement being the same path
 * where none is given.
 */
public interface DeprecatedExtensionAliases {

    Provider<DeprecationCollector> getDeprecationCollector();

    String getDeprecatedExtensionPrefix();

    String getReplacementExtensionPrefix();

    default void delegateWithDeprecation(Runnable call, String name) {
        delegateWithDeprecation(call, name, name);
    }

    default void delegateWithDeprecation(Runnable call, String name, String replacement) {
        reportDeprecation(name, replacement);
        call.run();
    }

    default <T> void delegateWithDeprecation(Consumer<T> call, T value, String name) {
        delegateWithDeprecation(call, value, name, name);
    }

    default <T> void delegateWithDeprecation(Consumer<T> call, T value, String name, String replacement) {
        reportDeprecation(name, replacement);
        call.accept(value);
    }

    default <T, U> void delegateWithDeprecation(BiConsumer<T, U> call, T first, U second, String name) {
        reportDeprecation(name, name);
        call.accept(first, second);
    }

    default <T> T delegateWithDeprecation(Supplier<T> call, String name) {
        return delegateWithDeprecation(call, name, name);
    }

    default <T> T delegateWithDeprecation(Supplier<T> call, String name, String replacement) {
        reportDeprecation(name, replacement);
        return call.get();
    }

    default void reportDeprecation(String name, String replacement) {
        Provider<DeprecationCollector> collector = getDeprecationCollector();
        if (collector.isPresent()) {
            collector.get().collect(DeprecationCategory.API, getDeprecatedExtensionPrefix() + "." + name, getReplacementExtensionPrefix() + "." + replacement);
        }
    }
}
