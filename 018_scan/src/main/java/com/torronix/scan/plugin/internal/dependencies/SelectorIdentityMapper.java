/*
 * Maps a requested Gradle ComponentSelector to the event-model identity type, so requested and
 * resolved components use the same identity space.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_0;

import org.gradle.api.artifacts.component.ComponentSelector;
import org.gradle.api.artifacts.component.ModuleComponentSelector;
import org.gradle.api.artifacts.component.ProjectComponentSelector;

final class SelectorIdentityMapper implements IdentityMapper<ComponentSelector> {

    @Override
    public final ComponentIdentity toIdentity(ComponentSelector requested) {
        if (requested instanceof ProjectComponentSelector) {
            ProjectComponentSelector projectSelector = (ProjectComponentSelector) requested;
            return new ProjectComponentIdentity_1_0(projectSelector.getProjectPath());
        } else if (requested instanceof ModuleComponentSelector) {
            ModuleComponentSelector moduleSelector = (ModuleComponentSelector) requested;
            return new ModuleComponentIdentity_1_0(moduleSelector.getGroup(), moduleSelector.getModule(), moduleSelector.getVersion());
        } else {
            return new UnknownTypeComponentIdentity_1_0(requested.getDisplayName(), requested.getClass().getName());
        }
    }

}
