/*
 * Turns a transform identity key into a function that builds TransformIdentification_1_0 events.
 * createTransformer registers the key's component identifier and its source and target attributes
 * with the component data store up front, keeping the attribute ids in map iteration order. The
 * returned function later resolves those ids through the ComponentData it is given. toTransformer
 * adapts this to the untyped keyed-store factory interface.
 */
package com.torronix.scan.plugin.internal.artifacttransform.tracking;

import com.torronix.enterprise.java.BuildOperationIds;
import com.torronix.scan.eventmodel.gradle.TransformIdentification_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Attribute_1_0;
import com.torronix.scan.plugin.internal.graph.component.ComponentDataStore;
import com.torronix.scan.plugin.internal.graph.component.ComponentDataStore2;
import com.torronix.scan.plugin.internal.identity.AttributeIdentifiers;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Converts transform identification keys into transform identification events.
 *
 * Requires the component data store to be a ComponentDataStore2.
 */
final class TransformIdentificationConverter implements AttributeIdentifiers.KeyedStoreFactory {
    private final ComponentDataStore2 store;

    TransformIdentificationConverter(ComponentDataStore dataStore) {
        // Construction fails unless the store is a ComponentDataStore2, the type on which the
        // registration methods below are called.
        BuildOperationIds.checkArgument(dataStore instanceof ComponentDataStore2,
            (Callable<Object> & Serializable) () -> "Expected ComponentDataStore_8_1, got " + dataStore.getClass().getName());
        this.store = (ComponentDataStore2) dataStore;
    }

    public Function<ComponentDataStore.ComponentData, TransformIdentification_1_0> createTransformer(
            long transformInputsKeyId,
            TransformIdentityKey transformIdentificationKey
    ) {
        // The returned id is discarded here, but the component is registered before the function
        // is ever applied. The function calls computeIdentity again to get the id.
        computeIdentity(transformIdentificationKey);
        List<Long> sourceAttributes = toAttributeIds(transformIdentificationKey.sourceAttributes);
        List<Long> targetAttributes = toAttributeIds(transformIdentificationKey.targetAttributes);
        // Attribute ids are captured now, while the component id is looked up only when the
        // function runs.
        return (Function<ComponentDataStore.ComponentData, TransformIdentification_1_0> & Serializable) (componentData) ->
                new TransformIdentification_1_0(
                        transformInputsKeyId,
                        componentData.components.resolve(computeIdentity(transformIdentificationKey)),
                        transformIdentificationKey.actionClassName,
                        transformIdentificationKey.inputsHash,
                        componentData.attributes.resolveAll(sourceAttributes),
                        componentData.attributes.resolveAll(targetAttributes)
        );
    }

    private long computeIdentity(TransformIdentityKey transformIdentificationKey) {
        return store.registerComponent(transformIdentificationKey.componentIdentifier, null);
    }

    /**
     * Produces one registered id per map entry, in the map's iteration order, which is the order
     * resolveAll later receives them in.
     */
    private List<Long> toAttributeIds(Map<String, String> attributes) {
        return attributes.entrySet().stream()
                         .map((Function<Map.Entry<String, String>, Long> & Serializable) this::toAttributeId)
                         .collect(Collectors.toList());
    }

    private Long toAttributeId(Map.Entry<String, String> attribute) {
        return store.registerAttribute(new Attribute_1_0(attribute.getKey(), attribute.getValue()));
    }

    @Override
    public Function toTransformer(long id, Object key) {
        return createTransformer(id, (TransformIdentityKey) key);
    }
}
