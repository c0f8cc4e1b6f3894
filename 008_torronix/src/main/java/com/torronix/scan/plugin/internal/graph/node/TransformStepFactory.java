/*
 * Builds, for each transform step key and its allocated id, a function that turns final component
 * data into a PlannedTransformStepIdentity_1_0 event. When the function is made, the step's source
 * attributes, its variant (target attributes plus capabilities) and its component are registered
 * through the component data store. When the function is applied, it looks up the component's
 * position among the sorted components and the index of the source attribute list in the given
 * data. The store is the shared state that ties these two moments together: ids are requested
 * first, and positions are looked up only once data is passed in.
 */
package com.torronix.scan.plugin.internal.graph.node;

import com.torronix.scan.eventmodel.gradle.PlannedTransformStepIdentity_1_0;
import com.torronix.scan.eventmodel.gradle.artifacttransforms.ConfigurationIdentity_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.gradle.dependencies.Variant_1_0;
import com.torronix.scan.plugin.internal.graph.component.ComponentDataStore;
import com.torronix.scan.plugin.internal.graph.component.ComponentIdentifierKey;
import com.torronix.scan.plugin.internal.ids.AttributeIdentifiers;
import com.torronix.scan.plugin.internal.ids.SortedIndex;
import com.torronix.scan.plugin.internal.util.LongLists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

final class TransformStepFactory implements AttributeIdentifiers.KeyedStoreFactory<TransformStepKey, PlannedTransformStepIdentity_1_0, ComponentDataStore.ComponentData> {
    private final ComponentDataStore store;

    TransformStepFactory(ComponentDataStore store) {
        this.store = store;
    }

    @Override
    public Function<ComponentDataStore.ComponentData, PlannedTransformStepIdentity_1_0> toTransformer(long id, TransformStepKey transformStepKey) {
        String buildPath = transformStepKey.buildPath;
        String projectPath = transformStepKey.projectPath;
        String artifactName = transformStepKey.artifactName;
        // Source attribute ids are requested now, in the map's iteration order without sorting.
        // The lambda later looks up this exact list in attributeLists.
        List<Long> sourceAttributeIds = attributeIds(transformStepKey.sourceAttributes);
        // Registers the component identity up front
        transformStepKeyId(transformStepKey);

        // Converted before the lambda so that it captures the event-model value. A step without a
        // dependency configuration yields null in the event.
        Optional<ConfigurationIdentity_1_0> dependeciesConfigurationIdentity = Optional.ofNullable(transformStepKey.dependenciesConfigurationIdentity).map((Function<ConfigurationIdentityKey, ConfigurationIdentity_1_0> & Serializable) identityKey ->
            new ConfigurationIdentity_1_0(identityKey.buildPath, identityKey.projectPath, identityKey.name)
        );
        // Runs only when component data is supplied. Through componentIndex it calls
        // transformStepKeyId again, asking the store for the same component and variant ids as the
        // registration above.
        return (Function<ComponentDataStore.ComponentData, PlannedTransformStepIdentity_1_0> & Serializable) componentData -> new PlannedTransformStepIdentity_1_0(
            id,
            buildPath,
            projectPath,
            componentIndex(componentData.sortedComponents, transformStepKey),
            artifactName,
            componentData.attributeLists.indexOfList(sourceAttributeIds),
            dependeciesConfigurationIdentity.orElse(null));
    }

    /**
     * The component id is requested for the pair of component key and variant id, so the variant
     * has to be resolved first.
     */
    private long transformStepKeyId(TransformStepKey transformStepKey) {
        ComponentIdentifierKey componentKey = transformStepKey.componentKey;
        long variantKeyId = variantKeyId(transformStepKey);
        return store.componentId(componentKey, variantKeyId);
    }

    /**
     * The variant is built from target attribute ids and capability ids, each taken in its
     * source's iteration order. Source attributes play no part in it.
     */
    private long variantKeyId(TransformStepKey transformStepKey) {
        List<CapabilityKey> capabilities = transformStepKey.capabilities;
        List<Long> targetAttributeIds = LongLists.map(transformStepKey.targetAttributes.entrySet(), (ToLongFunction<Map.Entry<String, String>> & Serializable) this::attributeId);
        List<Long> capabilityIds = LongLists.map(capabilities, (ToLongFunction<CapabilityKey> & Serializable) this::capabilityId);
        return store.variantId(new Variant_1_0("", targetAttributeIds, capabilityIds));
    }

    private List<Long> attributeIds(Map<String, String> attributes) {
        return attributes.entrySet().stream().
            map((Function<Map.Entry<String, String>, Long> & Serializable) this::attributeId).
            collect(Collectors.toList());
    }

    /**
     * Each map entry becomes a name/value Attribute_1_0, and the store returns its id.
     */
    private Long attributeId(Map.Entry<String, String> attribute) {
        return store.attributeId(new Attribute_1_0(attribute.getKey(), attribute.getValue()));
    }

    private Long capabilityId(CapabilityKey capability) {
        return store.capabilityId(new Capability_1_0(capability.group, capability.name, capability.version));
    }

    /**
     * Returns where this step's component id sits in the sorted index, which is the value stored
     * in the event.
     */
    private int componentIndex(SortedIndex<ComponentIdentity> sortedComponents, TransformStepKey transformStepKey) {
        return sortedComponents.indexOf(transformStepKeyId(transformStepKey));
    }
}
