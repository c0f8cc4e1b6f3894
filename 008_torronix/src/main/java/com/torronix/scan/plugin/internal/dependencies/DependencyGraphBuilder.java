/*
 * Walks a resolved configuration depth first from its root component and stores components,
 * dependencies, variants, attributes, capabilities and selection reasons in the DependencyStore,
 * keeping only the returned ids. ResolutionState does the whole walk in its constructor. It
 * collects the identity-to-component id map, failures per dependency, the unresolved flag and the
 * root's requested attribute ids, and buildGraph copies these into a DependencyGraph. Each
 * dependency is stored before its target component is visited, and each component is stored only
 * after all its dependencies. When the build result is empty, no walk happens and the graph has no
 * root id, no identities and no attribute ids.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.develocity.DevelocityException;
import com.torronix.scan.eventmodel.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_1;
import com.torronix.scan.eventmodel.dependencies.ComponentSelectionDescriptor_1_0;
import com.torronix.scan.eventmodel.dependencies.Component_2_2;
import com.torronix.scan.eventmodel.dependencies.Variant_1_0;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.util.CollectionUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import org.gradle.api.Named;
import org.gradle.api.artifacts.component.ComponentSelector;
import org.gradle.api.artifacts.result.ComponentSelectionDescriptor;
import org.gradle.api.artifacts.result.ComponentSelectionReason;
import org.gradle.api.artifacts.result.DependencyResult;
import org.gradle.api.artifacts.result.ResolvedComponentResult;
import org.gradle.api.artifacts.result.ResolvedDependencyResult;
import org.gradle.api.artifacts.result.ResolvedVariantResult;
import org.gradle.api.artifacts.result.UnresolvedDependencyResult;
import org.gradle.api.attributes.Attribute;
import org.gradle.api.attributes.AttributeContainer;
import org.gradle.api.capabilities.Capability;
import org.gradle.api.internal.artifacts.configurations.ResolveConfigurationDependenciesBuildOperationType;

final class DependencyGraphBuilder {

    private final DependencyStore store;
    private final ConstraintDetector constraintDetector;
    private final VariantExtractor variantExtractor;

    DependencyGraphBuilder(DependencyStore store,
                           ConstraintDetector constraintDetector,
                           VariantExtractor variantExtractor) {
        this.store = store;
        this.constraintDetector = constraintDetector;
        this.variantExtractor = variantExtractor;
    }

    /**
     * The error is passed through unchanged. A null failure map, meaning no unresolved dependency
     * was seen, becomes an empty map.
     */
    DependencyGraph buildGraph(long id,
                               Timestamp context,
                               Map<String, Long> repositories,
                               EventSink sink,
                               Optional<ResolveConfigurationDependenciesBuildOperationType.Result> buildResult,
                               Throwable err) {
        // The whole traversal runs inside this call.
        ResolutionState resolutionState = ResolutionState.create(buildResult, repositories, store, constraintDetector, variantExtractor);
        return new DependencyGraph(
            id,
            context,
            sink,
            resolutionState.hasUnresolved,
            resolutionState.rootComponentId,
            resolutionState.identities,
            resolutionState.failuresByDependency == null ? Collections.emptyMap() : resolutionState.failuresByDependency,
            resolutionState.configurationAttributeIds,
            err
        );
    }

    private static final class ResolutionState {
        /**
         * Placeholder put into identities while a component is being visited. The key is then
         * present but its value is null until the component has been stored.
         */
        private static final Long NO_IDENTITY = null;

        private final Optional<ResolveConfigurationDependenciesBuildOperationType.Result> result;
        private final Map<String, Long> configurationRepositories;
        private final DependencyStore store;
        private final Optional<Long> rootComponentId;
        private final ConstraintDetector constraintDetector;
        private final VariantExtractor variantExtractor;
        private final Map<Long, Long> identities = new HashMap<>();
        private final List<Long> configurationAttributeIds;
        /**
         * Stays null until the first unresolved dependency, then becomes a sorted map keyed by
         * dependency id.
         */
        private Map<Long, Map<Long, Long>> failuresByDependency;
        private boolean hasUnresolved;

        private static ResolutionState create(
            Optional<ResolveConfigurationDependenciesBuildOperationType.Result> result,
            Map<String, Long> configurationRepositories,
            DependencyStore store,
            ConstraintDetector constraintDetector,
            VariantExtractor variantExtractor
        ) {
            // An empty result maps to an empty root, so rootComponentId stays empty and the walk
            // below is skipped.
            Optional<ResolvedComponentResult> rootComponent = result.map((Function<ResolveConfigurationDependenciesBuildOperationType.Result, ResolvedComponentResult> & Serializable) ResolveConfigurationDependenciesBuildOperationType.Result::getRootComponent);
            return new ResolutionState(result, rootComponent, configurationRepositories, store, constraintDetector, variantExtractor);
        }

        private ResolutionState(
            Optional<ResolveConfigurationDependenciesBuildOperationType.Result> result,
            Optional<ResolvedComponentResult> rootComponent,
            Map<String, Long> configurationRepositories,
            DependencyStore store,
            ConstraintDetector constraintDetector,
            VariantExtractor variantExtractor
        ) {
            this.result = result;
            this.configurationRepositories = configurationRepositories;
            this.store = store;
            // The root's identity is stored with a null variant id.
            this.rootComponentId = rootComponent.map((Function<ResolvedComponentResult, Long> & Serializable) r -> store.identityId(r.getId(), null));
            this.constraintDetector = constraintDetector;
            this.variantExtractor = variantExtractor;
            this.configurationAttributeIds = rootAttributeIds();
            // The walk runs last because it reads store, variantExtractor, result and
            // configurationRepositories, which are all assigned above.
            rootComponentId.ifPresent((Consumer<Long> & Serializable) id -> visitComponent(id, Objects.requireNonNull(rootComponent.get()), null, 0));
        }

        /**
         * Records the component, maps its dependencies to stored dependency ids in the store's
         * order while recursing into resolved targets, then stores the component itself.
         */
        private void visitComponent(Long id, ResolvedComponentResult componentResult, ResolvedVariantResult selectedVariant, int level) {
            // containsKey rather than get, so an in-progress entry mapped to NO_IDENTITY also
            // stops recursion. For a cycle A to B to A, the second visit of A returns at once.
            if (identities.containsKey(id)) {
                return;
            }

            // Marked before the dependencies are walked, which is what stops cycles and repeat
            // visits.
            identities.put(id, NO_IDENTITY);

            List<DependencyResult> dependencies = variantExtractor.dependencies(selectedVariant, componentResult);
            List<Long> idsOfDependencies = CollectionUtil.mapToLongList(store.ordered(dependencies), (ToLongFunction<DependencyResult> & Serializable) dependency -> {
                ComponentSelector requested = dependency.getRequested();
                long idOfRequested = store.selectorId(requested);
                if (dependency instanceof ResolvedDependencyResult) {
                    ResolvedDependencyResult resolvedDependency = (ResolvedDependencyResult) dependency;
                    ResolvedComponentResult selectedComponentResult = resolvedDependency.getSelected();
                    ResolvedVariantResult selectedVariant0 = variantExtractor.selectedVariant(resolvedDependency);
                    // With no selected variant, the identity id is built from the component id and
                    // a null variant id.
                    Long selectedVariantId = selectedVariant0 == null ? null : variantId(selectedVariant0);
                    long idOfSelected = store.identityId(selectedComponentResult.getId(), selectedVariantId);

                    // The requested id is left null when it equals the selected id, so it is kept
                    // only when the two ids differ.
                    ComponentDependency_2_1 componentDependency = new ComponentDependency_2_1(
                        idOfSelected == idOfRequested ? null : idOfRequested,
                        idOfSelected,
                        null,
                        null,
                        selectorAttributeIds(requested),
                        selectorCapabilityIds(requested),
                        isConstraint(resolvedDependency)
                    );
                    long idOfComponentDependency = store.dependencyId(componentDependency);
                    // Recursion happens after the dependency is stored, so a deep graph stores
                    // dependencies top-down and components bottom-up.
                    visitComponent(idOfSelected, selectedComponentResult, selectedVariant0, level + 1);
                    return idOfComponentDependency;
                } else if (dependency instanceof UnresolvedDependencyResult) {
                    // Set once any unresolved dependency is seen anywhere in the walk, and never
                    // reset.
                    hasUnresolved = true;
                    UnresolvedDependencyResult unresolvedDependency = (UnresolvedDependencyResult) dependency;
                    ComponentSelector selectedComponentSelector = unresolvedDependency.getAttempted();
                    long idOfSelected = store.selectorId(selectedComponentSelector);

                    // For an unresolved dependency the selected slot is null and the attempted
                    // selector id goes in the third slot. Reasons come from the attempted reason,
                    // and attributes and capabilities come from the attempted selector rather than
                    // the requested one.
                    ComponentDependency_2_1 componentDependency = new ComponentDependency_2_1(
                        idOfSelected == idOfRequested ? null : idOfRequested,
                        null,
                        idOfSelected,
                        selectionReasonIds(unresolvedDependency.getAttemptedReason()),
                        selectorAttributeIds(selectedComponentSelector),
                        selectorCapabilityIds(selectedComponentSelector),
                        isConstraint(unresolvedDependency)
                    );
                    long idOfComponentDependency = store.dependencyId(componentDependency);
                    Long failureId = store.failureId(unresolvedDependency.getFailure());
                    if (failuresByDependency == null) failuresByDependency = new TreeMap<>();
                    // Keyed by dependency id, then by the identity id of the component declaring
                    // it. A dependency shared by two components therefore gets two entries, and
                    // the inner TreeMaps keep both levels sorted.
                    failuresByDependency.computeIfAbsent(idOfComponentDependency, (Function<Long, Map<Long, Long>> & Serializable) k -> new TreeMap<>()).put(id, failureId);
                    return idOfComponentDependency;
                }
                // Any DependencyResult that is neither resolved nor unresolved aborts the whole
                // graph build.
                throw new DevelocityException(String.format("Unexpected type of DependencyResult '%s'.", dependency));
            });

            Component_2_2 component = new Component_2_2(
                id,
                idsOfDependencies,
                repositoryId(componentResult),
                selectionReasonIds(componentResult.getSelectionReason())
            );
            // Replaces the NO_IDENTITY placeholder with the stored component id, which marks the
            // visit as done.
            long idOfComponent = store.componentId(component);
            identities.put(id, idOfComponent);
        }

        private boolean isConstraint(DependencyResult dependencyResult) {
            return constraintDetector.isConstraint(dependencyResult);
        }

        private Long variantId(ResolvedVariantResult selectedVariant) {
            if (selectedVariant == null) {
                return null;
            } else {
                Variant_1_0 variant = new Variant_1_0(
                    selectedVariant.getDisplayName(),
                    variantAttributeIds(selectedVariant),
                    capabilityIds(variantExtractor.variantCapabilities(selectedVariant))
                );
                return store.variantId(variant);
            }
        }

        private List<Long> rootAttributeIds() {
            // The root's requested attributes come from the variant extractor; without a result
            // the list is empty.
            return result.map((Function<ResolveConfigurationDependenciesBuildOperationType.Result, AttributeContainer> & Serializable) variantExtractor::requestedAttributes)
                .map((Function<AttributeContainer, List<Long>> & Serializable) this::attributeIds)
                .orElse(Collections.emptyList());
        }

        private List<Long> selectorAttributeIds(ComponentSelector selector) {
            return attributeIds(selector.getAttributes());
        }

        private List<Long> variantAttributeIds(ResolvedVariantResult variant) {
            return attributeIds(variant.getAttributes());
        }

        private List<Long> attributeIds(AttributeContainer attributes) {
            // Attributes are put in the store's order, and each is stored as its name plus a
            // string form of its value.
            return CollectionUtil.mapToLongList(store.ordered(attributes.keySet()), (ToLongFunction<Attribute<?>> & Serializable) attribute ->
                store.attributeId(new Attribute_1_0(attribute.getName(), attributeValue(attributes, attribute)))
            );
        }

        /**
         * Named values give their name, object arrays give Arrays.toString (for example "[a, b]"),
         * and anything else gives toString. A key with no value throws IllegalStateException.
         */
        private static String attributeValue(AttributeContainer attributeContainer, Attribute<?> attribute) {
            Object value = attributeContainer.getAttribute(attribute);
            if (value == null) {
                throw new IllegalStateException("No attribute value for " + attribute);
            } else if (value instanceof Named) {
                return ((Named) value).getName();
            } else if (value instanceof Object[]) {
                return Arrays.toString((Object[]) value);
            } else {
                return value.toString();
            }
        }

        private List<Long> selectorCapabilityIds(ComponentSelector componentSelector) {
            return capabilityIds(variantExtractor.selectorCapabilities(componentSelector));
        }

        /**
         * A null capability list gives null, not an empty list, so a missing list stays
         * distinguishable from an empty one.
         */
        private List<Long> capabilityIds(List<Capability> capabilities) {
            if (capabilities == null) {
                return null;
            }
            return store.ordered(capabilities).stream()
                .map((Function<Capability, Capability_1_0> & Serializable) c -> new Capability_1_0(c.getGroup(), c.getName(), c.getVersion()))
                .map((Function<Capability_1_0, Long> & Serializable) store::capabilityId)
                .collect(Collectors.toList());
        }

        private Long repositoryId(ResolvedComponentResult resolvedComponentResult) {
            // Gradle's repository id string is looked up in configurationRepositories. A missing
            // result, a null repository id or an unknown key all give null.
            return result.map((Function<ResolveConfigurationDependenciesBuildOperationType.Result, String> & Serializable) result -> result.getRepositoryId(resolvedComponentResult))
                .map((Function<String, Long> & Serializable) configurationRepositories::get)
                .orElse(null);
        }

        private List<Long> selectionReasonIds(ComponentSelectionReason gradleSelectionReason) {
            // Each descriptor is stored as the name of its cause constant plus its description
            // text, in the store's order.
            return CollectionUtil.mapToLongList(store.ordered(gradleSelectionReason.getDescriptions()), (ToLongFunction<ComponentSelectionDescriptor> & Serializable) descriptor -> {
                ComponentSelectionDescriptor_1_0 selectionDescriptor = new ComponentSelectionDescriptor_1_0(
                    descriptor.getCause().name(), // there is no mapping
                    descriptor.getDescription()
                );
                return store.selectionDescriptorId(selectionDescriptor);
            });
        }
    }
}
