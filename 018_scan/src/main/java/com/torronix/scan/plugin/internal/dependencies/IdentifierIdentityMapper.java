/*
 * Maps a resolved Gradle ComponentIdentifier to the event-model identity type.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_0;

import org.gradle.api.artifacts.component.ComponentIdentifier;
import org.gradle.api.artifacts.component.ModuleComponentIdentifier;
import org.gradle.api.artifacts.component.ProjectComponentIdentifier;

final class IdentifierIdentityMapper implements IdentityMapper<ComponentIdentifier> {

    @Override
    public final ComponentIdentity toIdentity(ComponentIdentifier componentId) {
        if (componentId instanceof ProjectComponentIdentifier) {
            ProjectComponentIdentifier projectId = (ProjectComponentIdentifier) componentId;
            return new ProjectComponentIdentity_1_0(projectId.getProjectPath());
        } else if (componentId instanceof ModuleComponentIdentifier) {
            ModuleComponentIdentifier moduleId = (ModuleComponentIdentifier) componentId;
            return new ModuleComponentIdentity_1_0(moduleId.getGroup(), moduleId.getModule(), moduleId.getVersion());
        } else {
            return new UnknownTypeComponentIdentity_1_0(componentId.getDisplayName(), componentId.getClass().getName());
        }
    }

}
