/*
 * Looks up a state-access extension on the outermost Gradle instance, named by the init type's
 * suffix. It returns the extension cast directly or wrapped by ProxyCaster, depending on which
 * class loader created it.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.util.ProxyCaster;
import com.torronix.scan.plugin.internal.BuildScanInitializer;
import com.torronix.scan.plugin.internal.StateAccess;

import org.gradle.api.Project;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.plugins.ExtensionAware;

class ExtensionStateAccess implements StateAccessSource {

    private final Project project;
    private final BuildScanInitializer.InitType initType;

    ExtensionStateAccess(Project project, BuildScanInitializer.InitType initType) {
        this.project = project;
        this.initType = initType;
    }

    @Override
    public StateAccess getStateAccess() {
        Gradle rootGradle = rootGradle(project);
        String identifierSuffix = initType.identifierSuffix;
        Object extension = ((ExtensionAware) rootGradle).getExtensions().findByName("gradleEnterpriseStateAccess" + identifierSuffix);
        if (extension == null) {
            return null;
        } else if (TestConfigurer.class.getClassLoader().equals(extension.getClass().getClassLoader())) {
            return (StateAccess) extension;
        } else {
            return ProxyCaster.cast(extension, StateAccess.class);
        }
    }

    /**
     * Follows parent links until there is none, so a project in a nested or included build still
     * finds the extension registered on the top-level build.
     */
    static Gradle rootGradle(Project project) {
        Gradle gradle = project.getGradle();
        while (gradle.getParent() != null) {
            gradle = gradle.getParent();
        }
        return gradle;
    }
}
