/*
 * Value key for a variant capability that copies group, name and version from a Gradle Capability.
 * writeTo writes the three strings in that order, and equals and hashCode use the same three
 * fields.
 */
package com.torronix.scan.plugin.internal.graph.node;

import com.torronix.scan.plugin.internal.ids.KeyWriter;
import com.torronix.scan.plugin.internal.ids.WritableKey;

import java.util.Objects;

import org.gradle.operations.dependencies.variants.Capability;

public final class CapabilityKey implements WritableKey {
    /**
     * These fields are package-private so TransformStepFactory can copy them into a
     * Capability_1_0.
     */
    final String group;
    final String name;
    final String version;

    private CapabilityKey(String group, String name, String version) {
        this.group = group;
        this.name = name;
        this.version = version;
    }

    public static CapabilityKey fromCapability(Capability capability) {
        return new CapabilityKey(capability.getGroup(), capability.getName(), capability.getVersion());
    }

    @Override
    public void writeTo(KeyWriter spec) {
        spec.writeString(group);
        spec.writeString(name);
        spec.writeString(version);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CapabilityKey that = (CapabilityKey) o;
        // group and name are compared with equals, and version with Objects.equals, so two null
        // versions count as equal.
        return group.equals(that.group) &&
            name.equals(that.name) &&
            Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(group, name, version);
    }
}
