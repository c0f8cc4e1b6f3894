/*
 * Collects resolution data across every configuration: component identities, components,
 * dependencies and exception trees. Each kind gets its own content-digest id mapper, so equal
 * values share one id. toData then emits each mapping as an id-sorted map. The mappers are
 * synchronized, letting several resolutions add entries at once.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_0;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_0;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.Component_2_0;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.id.DigestIdMapper;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.id.SynchronizedIdMapper;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.gradle.api.artifacts.component.ComponentIdentifier;
import org.gradle.api.artifacts.component.ComponentSelector;

public final class ResolutionDataCollector {

    private final IdMapper<ComponentIdentity, Long> identityIds = SynchronizedIdMapper.synchronize(DigestIdMapper.create(ComponentIdentitySerializer.INSTANCE));
    private final IdMapper<Component_2_0, Long> componentIds = SynchronizedIdMapper.synchronize(DigestIdMapper.create(ComponentSerializer.INSTANCE));
    private final IdMapper<ComponentDependency_2_0, Long> dependencyIds = SynchronizedIdMapper.synchronize(DigestIdMapper.create(ComponentDependencySerializer.INSTANCE));
    private final IdMapper<ExceptionTree_1_0, Long> exceptionIds = SynchronizedIdMapper.synchronize(DigestIdMapper.create(ExceptionTreeSerializer.INSTANCE));

    // caches the identity id computed for each ComponentIdentifier or ComponentSelector instance
    private final ConcurrentMap<Object, Long> idCache = new ConcurrentHashMap<Object, Long>();

    final long idOf(ComponentIdentifier key) {
        return lookupId(key, identifierMapper);
    }

    final long idOf(ComponentSelector key) {
        return lookupId(key, selectorMapper);
    }

    /**
     * On a cache miss, the key is converted to a ComponentIdentity and its id is fetched or
     * assigned. If two threads miss together, putIfAbsent keeps the first stored id and each
     * returns the id its own getOrAssign gave.
     */
    private <T> long lookupId(T key, IdentityMapper<T> mapper) {
        Long id = idCache.get(key);
        if (id == null) {
            ComponentIdentity componentIdentity = mapper.toIdentity(key);
            // Because ids are digest-based, an identifier and a selector that map to equal
            // identities (for example, the same project path) get the same id.
            id = identityIds.getOrAssign(componentIdentity);
            idCache.putIfAbsent(key, id);
        }

        return id;
    }

    final long idOf(Component_2_0 component) {
        return componentIds.getOrAssign(component);
    }

    final long idOf(ComponentDependency_2_0 dependency) {
        return dependencyIds.getOrAssign(dependency);
    }

    final long idOf(ExceptionTree_1_0 exception) {
        return exceptionIds.getOrAssign(exception);
    }

    /**
     * Each of the four maps reflects whatever has been assigned up to the moment this is called.
     */
    public final ConfigurationResolutionData_1_0 toData() {
        return new ConfigurationResolutionData_1_0(
            toSortedById(identityIds),
            toSortedById(componentIds),
            toSortedById(dependencyIds),
            toSortedById(exceptionIds)
        );
    }

    /**
     * Inverts value-to-id into id-to-value in ascending id order. Example: {A=2, B=1} becomes
     * {1=B, 2=A}.
     */
    private static <V> SortedMap<Long, V> toSortedById(IdMapper<V, Long> mapper) {
        SortedMap<Long, V> sorted = new TreeMap<Long, V>();
        for (Map.Entry<V, Long> entry : mapper.asMap().entrySet()) {
            sorted.put(entry.getValue(), entry.getKey());
        }

        return sorted;
    }

    /**
     * Stateless mappers shared by all collectors.
     */
    private static final IdentityMapper<ComponentSelector> selectorMapper = new SelectorIdentityMapper();
    private static final IdentityMapper<ComponentIdentifier> identifierMapper = new IdentifierIdentityMapper();

}
