/*
 * Holds the identity of a planned transform step, as read from Gradle's
 * PlannedTransformStepIdentity. fromIdentity copies the consumer paths, component, attribute maps,
 * capabilities, dependency configuration and artifact name, converting nested values into key
 * types. Equality and hashing rest only on the step's node id, whereas writeTo serializes every
 * descriptive field but not that id. TransformStepFactory reads the package-private fields to
 * build events.
 */
package com.torronix.scan.plugin.internal.graph.node;

import com.torronix.scan.plugin.internal.graph.component.ComponentIdentifierKey;
import com.torronix.scan.plugin.internal.ids.KeyWriter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.gradle.operations.dependencies.configurations.ConfigurationIdentity;
import org.gradle.operations.dependencies.transforms.PlannedTransformStepIdentity;
import org.gradle.operations.dependencies.variants.Capability;

/**
 * The identity of a planned step within the transformation chain of a component.
 */
public final class TransformStepKey implements NodeKey {
    final String buildPath;
    final String projectPath;
    final ComponentIdentifierKey componentKey;
    final Map<String, String> sourceAttributes;
    final Map<String, String> targetAttributes;
    final List<CapabilityKey> capabilities;
    /**
     * Null when the identity has no dependency configuration. writeTo passes it to writeKey as is.
     */
    @Nullable
    final ConfigurationIdentityKey dependenciesConfigurationIdentity;
    final String artifactName;
    /**
     * Gradle's node id for the step, and the only field equals and hashCode use. Two keys with
     * node id 12 are equal even if their attributes differ.
     */
    private final long transformationNodeId;

    private TransformStepKey(
        String buildPath,
        String projectPath,
        ComponentIdentifierKey componentIdentifierKey,
        Map<String, String> sourceAttributes,
        Map<String, String> targetAttributes,
        List<CapabilityKey> capabilities,
        @Nullable ConfigurationIdentityKey dependenciesConfigurationIdentity,
        String artifactName,
        long transformationNodeId
    ) {
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.componentKey = componentIdentifierKey;
        this.sourceAttributes = sourceAttributes;
        this.targetAttributes = targetAttributes;
        this.capabilities = capabilities;
        this.dependenciesConfigurationIdentity = dependenciesConfigurationIdentity;
        this.artifactName = artifactName;
        this.transformationNodeId = transformationNodeId;
    }

    public static TransformStepKey fromIdentity(PlannedTransformStepIdentity transformStepIdentity) {
        ConfigurationIdentity dependenciesConfigurationIdentity = transformStepIdentity.getDependenciesConfigurationIdentity();
        // A missing configuration identity becomes a null key.
        ConfigurationIdentityKey dependenciesKey = dependenciesConfigurationIdentity == null ? null
            : ConfigurationIdentityKey.fromConfigurationIdentity(dependenciesConfigurationIdentity);
        // The attribute maps are stored as Gradle returns them, and capabilities are converted to
        // keys in list order.
        return new TransformStepKey(
            transformStepIdentity.getConsumerBuildPath(),
            transformStepIdentity.getConsumerProjectPath(),
            ComponentIdentifierKey.of(transformStepIdentity.getComponentId()),
            transformStepIdentity.getSourceAttributes(),
            transformStepIdentity.getTargetAttributes(),
            transformStepIdentity.getCapabilities().stream().map((Function<Capability, CapabilityKey> & Serializable) CapabilityKey::fromCapability)
                .collect(Collectors.toList()),
            dependenciesKey,
            transformStepIdentity.getArtifactName(),
            transformStepIdentity.getTransformStepNodeId()
        );
    }

    @Override
    public void writeTo(KeyWriter spec) {
        spec.writeString(buildPath);
        spec.writeString(projectPath);
        spec.writeKey(componentKey);
        // Source attributes are written before target attributes, each sorted by name, so the
        // written form does not depend on map order.
        writeAttributes(spec, sourceAttributes);
        writeAttributes(spec, targetAttributes);
        // Capabilities keep their list order, so the same capabilities in a different order write
        // differently.
        spec.writeKeys(capabilities);
        spec.writeKey(dependenciesConfigurationIdentity);
        spec.writeString(artifactName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransformStepKey that = (TransformStepKey) o;
        return transformationNodeId == that.transformationNodeId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(transformationNodeId);
    }

    private static void writeAttributes(KeyWriter spec, Map<String, String> attributes) {
        // Sorting the keys through a TreeSet gives a stable order. For example, {b=2, a=1} writes
        // a, 1, b, 2, and each value is fetched with its own key.
        Set<String> keys = new TreeSet<>(attributes.keySet());
        for (String key : keys) {
            spec.writeString(key);
            spec.writeString(attributes.get(key));
        }
    }
}
