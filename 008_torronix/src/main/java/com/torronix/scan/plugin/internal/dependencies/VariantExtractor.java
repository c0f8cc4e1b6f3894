package com.torronix.scan.plugin.internal.dependencies;

import java.util.ArrayList;
import java.util.List;

import org.gradle.api.artifacts.component.ComponentSelector;
import org.gradle.api.artifacts.result.DependencyResult;
import org.gradle.api.artifacts.result.ResolvedComponentResult;
import org.gradle.api.artifacts.result.ResolvedDependencyResult;
import org.gradle.api.artifacts.result.ResolvedVariantResult;
import org.gradle.api.attributes.AttributeContainer;
import org.gradle.api.capabilities.Capability;
import org.gradle.api.internal.artifacts.configurations.ResolveConfigurationDependenciesBuildOperationType;

/**
 * Reads the variants of a resolution result: which variant a dependency selected, that variant's
 * dependencies and capabilities, and the attributes the configuration requested.
 */
final class VariantExtractor {

    /**
     * All the component's dependencies when no variant is selected (the root component).
     */
    List<DependencyResult> dependencies(ResolvedVariantResult selectedVariant, ResolvedComponentResult component) {
        return selectedVariant == null ? new ArrayList<>(component.getDependencies()) : component.getDependenciesForVariant(selectedVariant);
    }

    ResolvedVariantResult selectedVariant(ResolvedDependencyResult dependency) {
        return dependency.getResolvedVariant();
    }

    List<Capability> variantCapabilities(ResolvedVariantResult variant) {
        return variant.getCapabilities();
    }

    List<Capability> selectorCapabilities(ComponentSelector selector) {
        return selector.getRequestedCapabilities();
    }

    AttributeContainer requestedAttributes(ResolveConfigurationDependenciesBuildOperationType.Result result) {
        return result.getRequestedAttributes();
    }
}
