/*
 * Gives numeric ids to dependency component identities, attributes, capabilities and variants,
 * then hands sorted snapshots of all of them to listeners once. Attributes, capabilities and
 * variants go straight to their id stores. Identities go through a cache keyed by selector and
 * variant id, so the resolver runs once per distinct key. The create method picks the subclass
 * that supplies idOfIdentity by Gradle version. The finish method may run only once: it freezes
 * the four stores into a ComponentData and notifies the listeners in the order they were added.
 */
package com.torronix.scan.plugin.internal.events.dependencies;

import com.torronix.enterprise.java.values.Property;
import com.torronix.enterprise.java.values.ValueHolders;
import com.torronix.enterprise.version.buildagent.GradleVersion;
import com.torronix.enterprise.version.gradle.GradleVersionConstants;
import com.torronix.scan.eventmodel.gradle.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.gradle.dependencies.Variant_1_0;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SortedSnapshot;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.gradle.api.artifacts.component.ComponentSelector;

public abstract class ComponentDataStore {

    /**
     * The four snapshots are fixed at construction and exposed as final fields.
     */
    public static final class ComponentData {
        public final SortedSnapshot<ComponentIdentity> identities;
        public final SortedSnapshot<Attribute_1_0> attributes;
        public final SortedSnapshot<Capability_1_0> capabilities;

        public final SortedSnapshot<Variant_1_0> variants;

        ComponentData(SortedSnapshot<ComponentIdentity> identities,
                      SortedSnapshot<Attribute_1_0> attributes,
                      SortedSnapshot<Capability_1_0> capabilities,
                      SortedSnapshot<Variant_1_0> variants) {
            this.identities = identities;
            this.attributes = attributes;
            this.capabilities = capabilities;
            this.variants = variants;
        }
    }

    @FunctionalInterface
    public interface ComponentDataListener {
        void onFinalized(ComponentData componentData);
    }

    /**
     * Built in the constructor from the Gradle version, so selector resolution follows the same
     * version as the subclass choice.
     */
    private final SelectorResolver<ComponentSelector> selectorResolver;

    /**
     * Starts false; finish flips it and refuses a second run.
     */
    private final Property<Boolean> finalized = ValueHolders.of(false);

    private final List<ComponentDataListener> listeners = new ArrayList<>();

    private final IdStore<ComponentIdentity> identities = SpanIdGenerator.create(ComponentIdentityFactory.INSTANCE);
    private final IdStore<Attribute_1_0> attributes = SpanIdGenerator.create(AttributeFactory.INSTANCE);
    private final IdStore<Capability_1_0> capabilities = SpanIdGenerator.create(CapabilityFactory.INSTANCE);
    private final IdStore<Variant_1_0> variants = SpanIdGenerator.create(VariantFactory.INSTANCE);

    /**
     * Maps a selector and variant id pair to its identity id; a repeated lookup with an equal key
     * returns the stored id without calling the resolver again.
     */
    private final Map<ComponentDataKey, Long> idCache = new HashMap<>();

    /**
     * At or above COMPONENT_DATA_STORE_VERSION this returns ComponentDataStore2, and below it
     * LegacyComponentDataStore.
     */
    public static ComponentDataStore create(GradleVersion gradleVersion) {
        if (gradleVersion.isAtLeast(GradleVersionConstants.COMPONENT_DATA_STORE_VERSION)) {
            return new ComponentDataStore2(gradleVersion);
        } else {
            return new LegacyComponentDataStore(gradleVersion);
        }
    }

    ComponentDataStore(GradleVersion gradleVersion) {
        this.selectorResolver = new VersionedSelectorResolver(gradleVersion);
    }

    /**
     * Passes a null variant id, so the cache entry for a bare selector is separate from any entry
     * for the same selector with a variant.
     */
    public long idOfSelector(ComponentSelector selector) {
        return lookupId(selector, selectorResolver, null);
    }

    public long idOfAttribute(Attribute_1_0 attribute) {
        return attributes.getOrAdd(attribute);
    }

    public long idOfCapability(Capability_1_0 capability) {
        return capabilities.getOrAdd(capability);
    }

    public long idOfVariant(Variant_1_0 variant) {
        return variants.getOrAdd(variant);
    }

    public abstract long idOfIdentity(ComponentIdentifierType componentIdentifier, Long variantId);

    /**
     * The mapping function ignores its argument and uses the captured selector and variant id,
     * which are exactly the fields of the key it was called for.
     */
    protected <T> long lookupId(T selector, SelectorResolver<T> resolver, Long variantId) {
        return idCache.computeIfAbsent(
            new ComponentDataKey(selector, variantId),
            (Function<ComponentDataKey, Long> & Serializable) s -> identities.getOrAdd(resolver.resolve(selector, variantId))
        );
    }

    public void addListener(ComponentDataListener listener) {
        listeners.add(listener);
    }

    /**
     * The getAndSet call returns the previous value, so the first call sees false and continues,
     * and a later call, including one made from inside a listener, sees true and throws before any
     * snapshot is taken.
     */
    public void finish() {
        if (Boolean.TRUE.equals(finalized.getAndSet(true))) {
            throw new IllegalStateException("ComponentDataStore has already been finalized");
        }

        ComponentData componentData = new ComponentData(
            SortedSnapshot.of(identities),
            SortedSnapshot.of(attributes),
            SortedSnapshot.of(capabilities),
            SortedSnapshot.of(variants)
        );

        // Listeners run in the order they were added; a listener added after finish is never
        // called.
        listeners.forEach((Consumer<ComponentDataListener> & Serializable) l -> l.onFinalized(componentData));
    }

}
