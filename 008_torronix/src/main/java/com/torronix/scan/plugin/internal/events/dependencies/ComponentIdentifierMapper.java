/*
 * Sorts Gradle component identifiers into project, module or other ComponentIdentifierType values.
 * For project identifiers, the owning build is named by a function chosen once from the Gradle
 * version: from BUILD_PATH_IDENTIFIER_VERSION onward it is the build path, and below it the build
 * name passed through NameSanitizer.
 */
package com.torronix.scan.plugin.internal.events.dependencies;

import com.torronix.enterprise.version.buildagent.GradleVersion;
import com.torronix.enterprise.version.gradle.GradleVersionConstants;

import java.io.Serializable;

import org.gradle.api.artifacts.component.BuildIdentifier;
import org.gradle.api.artifacts.component.ComponentIdentifier;
import org.gradle.api.artifacts.component.ModuleComponentIdentifier;
import org.gradle.api.artifacts.component.ProjectComponentIdentifier;

public class ComponentIdentifierMapper {

    private static String buildPath(BuildIdentifier identifier) {
        return identifier.getBuildPath();
    }

    private static String buildName(BuildIdentifier identifier) {
        return NameSanitizer.sanitize(identifier.getName());
    }

    private final ComponentIdentifierType.BuildIdentifierFunction buildIdentifierFn;

    public ComponentIdentifierMapper(GradleVersion gradleVersion) {
        this.buildIdentifierFn = gradleVersion.isAtLeast(GradleVersionConstants.BUILD_PATH_IDENTIFIER_VERSION)
            ? (ComponentIdentifierType.BuildIdentifierFunction & Serializable) ComponentIdentifierMapper::buildPath
            : (ComponentIdentifierType.BuildIdentifierFunction & Serializable) ComponentIdentifierMapper::buildName;
    }

    /**
     * Project is checked first, then module; anything matching neither becomes Other instead of
     * being rejected.
     */
    public ComponentIdentifierType identify(ComponentIdentifier componentId) {
        if (componentId instanceof ProjectComponentIdentifier) {
            return ComponentIdentifierType.Project.of((ProjectComponentIdentifier) componentId, buildIdentifierFn);
        } else if (componentId instanceof ModuleComponentIdentifier) {
            return ComponentIdentifierType.Module.of((ModuleComponentIdentifier) componentId);
        } else {
            return ComponentIdentifierType.Other.of(componentId);
        }
    }

}
