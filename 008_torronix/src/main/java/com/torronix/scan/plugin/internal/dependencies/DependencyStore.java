/*
 * Interns every value a dependency graph refers to into per-kind tables, giving each distinct
 * value a numeric id that stays fixed for the whole build. It also collects what is new so that
 * each value is sent once. Builders call the id methods while they walk a graph. newData then
 * drains the new entries of every table, plus the new failure ids, into one data event; after that
 * the same values keep their ids but are not sent again. Failures are tracked by object identity
 * and recorded in the exception store instead of a table.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_3;
import com.torronix.scan.eventmodel.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_1;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ComponentSelectionDescriptor_1_0;
import com.torronix.scan.eventmodel.dependencies.Component_2_2;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_1;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_2;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_1;
import com.torronix.scan.eventmodel.dependencies.Variant_1_0;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.gradle.api.artifacts.component.ComponentIdentifier;
import org.gradle.api.artifacts.component.ComponentSelector;
import org.gradle.api.artifacts.component.ModuleComponentIdentifier;
import org.gradle.api.artifacts.component.ModuleComponentSelector;
import org.gradle.api.artifacts.component.ProjectComponentIdentifier;
import org.gradle.api.artifacts.component.ProjectComponentSelector;

/**
 * The ids of everything the build's dependency graphs refer to. An equal value gets the same id in
 * every graph of the build; {@link #newData()} hands out, once, the values given ids since its last
 * call, as the data event the graphs' ids point into.
 */
final class DependencyStore {

    /**
     * Values that are equal by equals share an id within a table. Module, project and other
     * identities share this one table, so ids are unique across the three kinds.
     */
    private final Table<ComponentIdentity> identities = new Table<>();
    private final Table<Component_2_2> components = new Table<>();
    private final Table<ComponentDependency_2_1> dependencies = new Table<>();
    private final Table<ComponentSelectionDescriptor_1_0> selectionDescriptors = new Table<>();
    private final Table<Attribute_1_0> attributes = new Table<>();
    private final Table<Capability_1_0> capabilities = new Table<>();
    private final Table<Variant_1_0> variants = new Table<>();
    private final ExceptionDataStore exceptionDataStore;
    /**
     * Keyed by identity rather than equals, so the same Throwable object is recorded in the
     * exception store only once and distinct objects are recorded separately.
     */
    private final Map<Throwable, Long> failureIds = new IdentityHashMap<>();
    /**
     * The exception ids of the failures recorded since the last data event.
     */
    private final List<Long> newFailureIds = new ArrayList<>();

    DependencyStore(ExceptionDataStore exceptionDataStore) {
        this.exceptionDataStore = exceptionDataStore;
    }

    /**
     * The variant id is part of the identity value, so one component seen with two variants gets
     * two identity ids.
     */
    long identityId(ComponentIdentifier id, Long variantId) {
        ComponentIdentity identity;
        if (id instanceof ModuleComponentIdentifier) {
            ModuleComponentIdentifier module = (ModuleComponentIdentifier) id;
            identity = new ModuleComponentIdentity_1_1(module.getGroup(), module.getModule(), module.getVersion(), variantId);
        } else if (id instanceof ProjectComponentIdentifier) {
            ProjectComponentIdentifier project = (ProjectComponentIdentifier) id;
            identity = new ProjectComponentIdentity_1_2(project.getBuild().getBuildPath(), project.getProjectPath(), variantId);
        } else {
            // Any other kind of identifier is described by its display name and its class name.
            identity = new UnknownTypeComponentIdentity_1_1(id.getDisplayName(), id.getClass().getName(), variantId);
        }
        return identities.id(identity);
    }

    /**
     * A selector is recorded as the identity it asks for, with no variant.
     */
    long selectorId(ComponentSelector selector) {
        ComponentIdentity identity;
        if (selector instanceof ModuleComponentSelector) {
            ModuleComponentSelector module = (ModuleComponentSelector) selector;
            identity = new ModuleComponentIdentity_1_1(module.getGroup(), module.getModule(), module.getVersion(), null);
        } else if (selector instanceof ProjectComponentSelector) {
            ProjectComponentSelector project = (ProjectComponentSelector) selector;
            identity = new ProjectComponentIdentity_1_2(project.getBuildPath(), project.getProjectPath(), null);
        } else {
            identity = new UnknownTypeComponentIdentity_1_1(selector.getDisplayName(), selector.getClass().getName(), null);
        }
        // Selectors go into the same table as resolved identities, so a selector whose identity
        // equals a resolved component's identity gets that same id.
        return identities.id(identity);
    }

    long componentId(Component_2_2 component) {
        return components.id(component);
    }

    long dependencyId(ComponentDependency_2_1 dependency) {
        return dependencies.id(dependency);
    }

    /**
     * A failure goes out as exception data when first seen; its id is the exception's.
     */
    Long failureId(Throwable failure) {
        // A missing failure maps to a null id rather than to an exception record.
        if (failure == null) {
            return null;
        }
        Long id = failureIds.get(failure);
        if (id == null) {
            // The id comes from the exception store and is also queued, so the next data event
            // lists it.
            id = exceptionDataStore.record(failure);
            failureIds.put(failure, id);
            newFailureIds.add(id);
        }
        return id;
    }

    long selectionDescriptorId(ComponentSelectionDescriptor_1_0 descriptor) {
        return selectionDescriptors.id(descriptor);
    }

    long attributeId(Attribute_1_0 attribute) {
        return attributes.id(attribute);
    }

    long capabilityId(Capability_1_0 capability) {
        return capabilities.id(capability);
    }

    long variantId(Variant_1_0 variant) {
        return variants.id(variant);
    }

    /**
     * Lists keep their order; the members of a set are put in the order of their names, so that
     * the same graph gives the same ids in every build.
     */
    <T> List<T> ordered(Collection<? extends T> items) {
        // The result is a copy, so sorting it leaves the caller's collection untouched.
        List<T> result = new ArrayList<>(items);
        if (!(items instanceof List)) {
            // Members are sorted by their toString text, so names b, a and c come out as a, b, c.
            // Members with equal text keep their iteration order, since List.sort is stable.
            result.sort(Comparator.comparing(String::valueOf));
        }
        return result;
    }

    /**
     * Null when nothing was given an id since the last call.
     */
    ConfigurationResolutionData_1_3 newData() {
        // The event is skipped only when every table and the failure queue are empty. One new
        // value in any table sends the drains of all tables, most of them then empty maps.
        if (identities.isDrained() && components.isDrained() && dependencies.isDrained() && newFailureIds.isEmpty()
            && selectionDescriptors.isDrained() && attributes.isDrained() && capabilities.isDrained() && variants.isDrained()) {
            return null;
        }
        // Each drain clears what it returns, so a second call straight after this one returns
        // null.
        return new ConfigurationResolutionData_1_3(
            identities.drain(),
            components.drain(),
            dependencies.drain(),
            drainFailureIds(),
            selectionDescriptors.drain(),
            attributes.drain(),
            capabilities.drain(),
            variants.drain()
        );
    }

    private List<Long> drainFailureIds() {
        // The copy is made before clearing, so clearing does not empty the list that is handed
        // out.
        List<Long> drained = new ArrayList<>(newFailureIds);
        newFailureIds.clear();
        return drained;
    }

    /**
     * Ids count from 1 in each table.
     */
    private static final class Table<T> {
        /**
         * ids keeps every value ever seen, which is what keeps ids stable for the build. fresh
         * holds only the values added since the last drain, in the order they got their ids.
         */
        private final Map<T, Long> ids = new HashMap<>();
        private final Map<Long, T> fresh = new LinkedHashMap<>();

        long id(T value) {
            Long id = ids.get(value);
            if (id == null) {
                // The next id is the count of known values plus one, so a table holding 3 values
                // gives the next new one 4. Entries are never removed, so ids never repeat.
                id = (long) ids.size() + 1;
                ids.put(value, id);
                fresh.put(id, value);
            }
            return id;
        }

        boolean isDrained() {
            return fresh.isEmpty();
        }

        Map<Long, T> drain() {
            // Copies before clearing and keeps id order, so the returned map stays whole after
            // fresh is emptied.
            Map<Long, T> drained = new LinkedHashMap<>(fresh);
            fresh.clear();
            return drained;
        }
    }
}
