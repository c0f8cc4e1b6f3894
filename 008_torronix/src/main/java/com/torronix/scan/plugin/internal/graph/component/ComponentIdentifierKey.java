/*
 * Turns Gradle's component identifiers into a flat list of strings headed by a kind tag. That list
 * serves both as the map key and as the sequence written to a KeyWriter. The tag keeps kinds
 * apart, so a project and an opaque component whose two strings match still give different keys.
 */
package com.torronix.scan.plugin.internal.graph.component;

import com.torronix.scan.plugin.internal.ids.KeyWriter;
import com.torronix.scan.plugin.internal.ids.WritableKey;

import java.util.Arrays;
import java.util.List;

import org.gradle.operations.dependencies.variants.ComponentIdentifier;
import org.gradle.operations.dependencies.variants.ModuleComponentIdentifier;
import org.gradle.operations.dependencies.variants.OpaqueComponentIdentifier;
import org.gradle.operations.dependencies.variants.ProjectComponentIdentifier;

/**
 * A component as Gradle's operations identify it: a module by group, name and version, a project
 * by build and project path, another component by its display name and class.
 */
public final class ComponentIdentifierKey implements WritableKey {
    private final List<String> parts;

    private ComponentIdentifierKey(String... parts) {
        this.parts = Arrays.asList(parts);
    }

    public static ComponentIdentifierKey of(ComponentIdentifier identifier) {
        if (identifier instanceof ModuleComponentIdentifier) {
            ModuleComponentIdentifier module = (ModuleComponentIdentifier) identifier;
            return new ComponentIdentifierKey("module", module.getGroup(), module.getModule(), module.getVersion());
        }
        if (identifier instanceof ProjectComponentIdentifier) {
            ProjectComponentIdentifier project = (ProjectComponentIdentifier) identifier;
            return new ComponentIdentifierKey("project", project.getBuildPath(), project.getProjectPath());
        }
        // Any identifier that is neither a module nor a project is expected to be opaque; a
        // different type fails this cast.
        OpaqueComponentIdentifier opaque = (OpaqueComponentIdentifier) identifier;
        return new ComponentIdentifierKey("opaque", opaque.getDisplayName(), opaque.getClassName());
    }

    @Override
    public void writeTo(KeyWriter spec) {
        // Writes the parts in order, kind tag first: for a module, "module", then group, name and
        // version.
        parts.forEach(spec::writeString);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash both come from the list, so keys with equal parts in the same order
        // are equal.
        return o instanceof ComponentIdentifierKey && parts.equals(((ComponentIdentifierKey) o).parts);
    }

    @Override
    public int hashCode() {
        return parts.hashCode();
    }
}
