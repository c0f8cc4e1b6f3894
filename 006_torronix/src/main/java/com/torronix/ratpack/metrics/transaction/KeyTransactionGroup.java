/*
 * Pairs an enum class of key transaction types with a default Apdex threshold and per-constant
 * overrides, and lets Jackson build it from configuration. `getAllApdexThresholds` expands this
 * into a threshold for every constant, falling back to the default. The enum type is erased at
 * runtime, so the custom deserializer learns it from the declared contextual type's first type
 * argument. It uses that type to read the override map with enum keys, then builds the group
 * through a cast helper.
 */
package com.torronix.ratpack.metrics.transaction;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.collect.ImmutableSortedMap;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;

import java.io.IOException;
import java.time.Duration;

/**
 * Type-safe container for key transaction configuration.
 * <p>
 * Holds a default Apdex threshold and optional per-transaction Apdex thresholds.
 *
 * @param <T> the type of key transactions in this group
 */
@JsonDeserialize(using = KeyTransactionGroup.KeyTransactionGroupDeserializer.class)
@KeepName @KeepProperties
public final class KeyTransactionGroup<T extends Enum<?> & KeyTransactionType> {

    public final Duration defaultApdexThreshold;
    public final ImmutableSortedMap<T, Duration> apdexThresholds;
    /**
     * Kept so every enum constant can be listed, not just those with overrides.
     */
    public final Class<T> type;

    public KeyTransactionGroup(Class<T> type, Duration defaultApdexThreshold, ImmutableSortedMap<T, Duration> apdexThresholds) {
        this.defaultApdexThreshold = defaultApdexThreshold;
        this.apdexThresholds = apdexThresholds;
        this.type = type;
    }

    /**
     * Every constant resolves to `Duration.ZERO`. In `ApdexMetrics`, a success then counts as
     * satisfied only at 0 ms and as frustrated above that.
     */
    public KeyTransactionGroup(Class<T> type) {
        this(type, Duration.ZERO, ImmutableSortedMap.of());
    }

    Class<T> getType() {
        return type;
    }

    /**
     * Example: an enum A, B, C with a 2 s default and overrides {B: 500 ms} gives {A: 2 s, B: 500
     * ms, C: 2 s}. The result is ordered by the enums' natural order, which is declaration order.
     */
    ImmutableSortedMap<T, Duration> getAllApdexThresholds() {
        ImmutableSortedMap.Builder<T, Duration> allThresholds = ImmutableSortedMap.naturalOrder();
        T[] enumConstants = getType().getEnumConstants();
        for (T t : enumConstants) {
            allThresholds.put(t, apdexThresholds.getOrDefault(t, defaultApdexThreshold));
        }

        return allThresholds.build();
    }

    static final class KeyTransactionGroupDeserializer extends JsonDeserializer<KeyTransactionGroup<?>> implements ContextualDeserializer {

        /**
         * Set by `createContextual`, which returns this same instance; `deserialize` relies on it
         * having been set first.
         */
        private Class<?> enumType;

        @Override
        public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) throws JsonMappingException {
            // For a declared type `KeyTransactionGroup<MyEnum>`, `containedType(0)` is `MyEnum`,
            // so that class becomes the key type for the map below.
            enumType = ctxt.getContextualType().containedType(0).getRawClass();
            return this;
        }

        @Override
        public KeyTransactionGroup<?> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            ObjectCodec codec = p.getCodec();
            // Reads the whole object into a tree so the two fields can be converted separately,
            // whatever their order in the input.
            TreeNode node = codec.readTree(p);
            TypeFactory typeFactory = ctxt.getTypeFactory();
            JsonParser defaultApdexThresholdParser = codec.treeAsTokens(node.get("defaultApdexThreshold"));
            Duration defaultApdexThreshold = codec.readValue(defaultApdexThresholdParser, Duration.class);
            JsonParser apdexThresholdsParser = codec.treeAsTokens(node.get("apdexThresholds"));
            // The map type is built from the runtime enum class, so JSON field names are read as
            // that enum's constants rather than strings.
            ImmutableSortedMap<?, Duration> apdexThresholds = codec.readValue(apdexThresholdsParser, typeFactory.constructMapType(ImmutableSortedMap.class, enumType, Duration.class));

            return createGroup(enumType, defaultApdexThreshold, apdexThresholds);
        }

        /**
         * Binds both wildcard types to one type variable so the constructor's `Class<T>` and map
         * key type line up; both came from the same `enumType`.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        private static <T extends Enum<?> & KeyTransactionType> KeyTransactionGroup<T> createGroup(Class<?> enumType, Duration defaultApdexThreshold, ImmutableSortedMap<?, Duration> apdexThresholds) {
            Class<T> groupType = (Class<T>) enumType;
            ImmutableSortedMap<T, Duration> thresholds = (ImmutableSortedMap<T, Duration>) apdexThresholds;
            return new KeyTransactionGroup<>(groupType, defaultApdexThreshold, thresholds);
        }
    }
}
