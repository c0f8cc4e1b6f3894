package com.torronix.enterprise.value;

/**
 * An immutable value with a builder, whose unset attributes take their defaults.
 *
 * @param <V> the value type
 * @param <I> its immutable implementation
 * @param <B> the builder of the implementation
 */
public interface ImmutableValue<V extends ImmutableValue<V, I, B>, I extends V, B extends ImmutableValueBuilder<V, B>> {

    /**
     * The value with every attribute at its default.
     */
    @SuppressWarnings("unchecked")
    static <V extends ImmutableValue<V, I, B>, I extends V, B extends ImmutableValueBuilder<V, B>> V defaultsOf(Class<V> type) {
        B builder = Builders.builderOf(type);
        return (V) builder.buildValue();
    }
}
