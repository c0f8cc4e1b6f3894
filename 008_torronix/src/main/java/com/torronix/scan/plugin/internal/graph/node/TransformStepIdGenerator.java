/*
 * Hands out ids for transform step keys through an AttributeIdentifiers cache. The cache is built
 * over the given id store, the transform event sink and a TransformStepFactory that works on the
 * component data store. The generator registers itself as a component data listener during
 * construction, and when the final component data arrives it passes that data to the cache's
 * complete.
 */
package com.torronix.scan.plugin.internal.graph.node;

import com.torronix.scan.eventmodel.gradle.PlannedTransformStepIdentity_1_0;
import com.torronix.scan.plugin.internal.events.time.EventContext;
import com.torronix.scan.plugin.internal.artifacttransform.ArtifactTransformEventSink;
import com.torronix.scan.plugin.internal.graph.component.ComponentDataStore;
import com.torronix.scan.plugin.internal.ids.AttributeIdentifiers;
import com.torronix.scan.plugin.internal.ids.IdStore;

/**
 * Allocation of IDs for artifact transformation steps.
 */
public class TransformStepIdGenerator implements ComponentDataStore.ComponentDataListener {

    /**
     * Typed by step key, the event identity it yields, and the component data that the factory's
     * functions consume.
     */
    private final AttributeIdentifiers<TransformStepKey, PlannedTransformStepIdentity_1_0, ComponentDataStore.ComponentData> cache;

    public TransformStepIdGenerator(ComponentDataStore componentDataStore, ArtifactTransformEventSink artifactTransformEventSink, IdStore<CacheKey> idStore) {
        this.cache = AttributeIdentifiers.create(idStore, artifactTransformEventSink, new TransformStepFactory(componentDataStore));
        componentDataStore.addListener(this);
    }

    /**
     * The event context is passed to the cache unchanged, together with the key.
     */
    public long allocateId(TransformStepKey key, EventContext timestamp) {
        return cache.idFor(key, timestamp);
    }

    @Override
    public final void onComponentData(ComponentDataStore.ComponentData finalComponentData) {
        cache.complete(finalComponentData);
    }
}
