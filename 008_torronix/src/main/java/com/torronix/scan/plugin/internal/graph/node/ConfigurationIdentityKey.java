/*
 * Value key for a Gradle configuration identity, holding a build path, an optional project path
 * and a name, all copied by fromConfigurationIdentity. writeTo writes the three strings in that
 * order. Equality and hashing use all three fields null-safely, and toString lists them.
 * TransformStepFactory reads the fields directly to build a ConfigurationIdentity_1_0.
 */
package com.torronix.scan.plugin.internal.graph.node;

import com.torronix.scan.plugin.internal.ids.KeyWriter;
import com.torronix.scan.plugin.internal.ids.WritableKey;

import java.util.Objects;

import javax.annotation.Nullable;

import org.gradle.operations.dependencies.configurations.ConfigurationIdentity;

public final class ConfigurationIdentityKey implements WritableKey {
    final String buildPath;
    /**
     * May be null, as marked. It is written, compared and hashed like the other fields, with null
     * included.
     */
    @Nullable
    final String projectPath;
    final String name;

    private ConfigurationIdentityKey(String buildPath, @Nullable String projectPath, String name) {
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.name = name;
    }

    public static ConfigurationIdentityKey fromConfigurationIdentity(ConfigurationIdentity configurationIdentity) {
        return new ConfigurationIdentityKey(configurationIdentity.getBuildPath(), configurationIdentity.getProjectPath(), configurationIdentity.getName());
    }

    @Override
    public void writeTo(KeyWriter spec) {
        spec.writeString(buildPath);
        // A null project path is passed to writeString as is, so the null case is part of the
        // written form.
        spec.writeString(projectPath);
        spec.writeString(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigurationIdentityKey that = (ConfigurationIdentityKey) o;
        return Objects.equals(buildPath, that.buildPath) &&
            Objects.equals(projectPath, that.projectPath) &&
            Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(buildPath, projectPath, name);
    }

    @Override
    public String toString() {
        // An absent project path prints as the text null inside the quotes.
        return "ConfigurationIdentityKey{" +
            "buildPath='" + buildPath + '\'' +
            ", projectPath='" + projectPath + '\'' +
            ", name='" + name + '\'' +
            '}';
    }
}
