/*
 * Captures the five parts that identify a transform from its identification details and compares
 * them as a value. The same transform identified again therefore maps to an equal key, which is
 * how TransformIdentificationStore hands it the same id.
 */
package com.torronix.scan.plugin.internal.artifacttransform.tracking;

import com.torronix.scan.plugin.internal.graph.component.ComponentIdentifierKey;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.gradle.operations.dependencies.transforms.IdentifyTransformExecutionProgressDetails;

/**
 * A transform as identified: the component it transforms, from and to which attributes, by which
 * action with which secondary inputs.
 */
final class TransformIdentityKey {
    final ComponentIdentifierKey componentIdentifier;
    final Map<String, String> sourceAttributes;
    final Map<String, String> targetAttributes;
    final String actionClassName;
    /**
     * Compared by content in equals and hashCode, never by reference. This class keeps the array
     * it receives without copying it, so the array must not change while the key sits in a map.
     */
    final byte[] inputsHash;

    private TransformIdentityKey(ComponentIdentifierKey componentIdentifier, Map<String, String> sourceAttributes, Map<String, String> targetAttributes, String actionClassName, byte[] inputsHash) {
        this.componentIdentifier = componentIdentifier;
        this.sourceAttributes = sourceAttributes;
        this.targetAttributes = targetAttributes;
        this.actionClassName = actionClassName;
        this.inputsHash = inputsHash;
    }

    /**
     * Only the action's class name is kept, so the key compares action classes by name.
     */
    static TransformIdentityKey from(IdentifyTransformExecutionProgressDetails details) {
        return new TransformIdentityKey(
            ComponentIdentifierKey.of(details.getComponentId()),
            details.getFromAttributes(),
            details.getToAttributes(),
            details.getTransformActionClass().getName(),
            details.getSecondaryInputValueHashBytes());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TransformIdentityKey)) {
            return false;
        }
        TransformIdentityKey that = (TransformIdentityKey) o;
        // Map equality compares entries, so attribute maps holding the same pairs match whatever
        // their iteration order.
        return componentIdentifier.equals(that.componentIdentifier)
            && sourceAttributes.equals(that.sourceAttributes)
            && targetAttributes.equals(that.targetAttributes)
            && actionClassName.equals(that.actionClassName)
            && Arrays.equals(inputsHash, that.inputsHash);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode first reduces the hash bytes to a content hash. Passing the array itself
        // would hash its identity and break consistency with equals.
        return Objects.hash(componentIdentifier, sourceAttributes, targetAttributes, actionClassName, Arrays.hashCode(inputsHash));
    }
}
