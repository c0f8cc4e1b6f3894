package com.torronix.enterprise.value;

import java.util.function.Consumer;

/**
 * An immutable value type with a builder.
 *
 * @param <V> the value type
 * @param <I> its immutable implementation
 * @param <B> the builder of the implementation
 */
public interface ValueType<V extends ValueType<V, I, B>, I extends V, B extends ValueBuilder<V, B>> {

    /**
     * A new, empty builder of the type.
     */
    static <V extends ValueType<V, I, B>, I extends V, B extends ValueBuilder<V, B>> B withoutDefaults(Class<V> type) {
        return Builders.builderOf(type);
    }

    /**
     * Builds a value of the type from a builder that the customizer fills.
     */
    @SuppressWarnings("unchecked")
    static <V extends ValueType<V, I, B>, I extends V, B extends ValueBuilder<V, B>> V create(Class<V> type, Consumer<? super B> customizer) {
        B builder = withoutDefaults(type);
        customizer.accept(builder);
        return (V) builder.buildValue();
    }
}
