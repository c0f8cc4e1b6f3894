/*
 * Gradle plugin entry point that accepts only a root project. It reads the running Gradle version
 * and rejects unsupported versions, non-root projects and late application. It returns early if
 * the plugin is already present and otherwise hands setup to BuildScanPluginSetup.createExtension.
 * Any other target, such as settings or an init script, ends in a BuildScanException that names
 * the target.
 */
package com.torronix.scan.plugin;

import com.torronix.scan.agent.version.BuildAgentToolVersion;
import com.torronix.scan.plugin.internal.BuildScanPluginSetup;
import com.torronix.scan.plugin.internal.Exceptions;
import com.torronix.scan.plugin.internal.PluginDescriptor;
import com.torronix.scan.plugin.internal.versions.GradleVersions;

import javax.annotation.Nonnull;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.initialization.Settings;
import org.gradle.api.invocation.Gradle;

public final class BuildScanPlugin implements Plugin<Object> {

    /**
     * Shared descriptor passed to the setup code, identifying this plugin class under the display
     * name "build scan".
     */
    private static final PluginDescriptor pluginDescriptor = new PluginDescriptor(BuildScanPlugin.class, "build scan");

    @Override
    public void apply(@Nonnull Object object) {
        if (object instanceof Project) {
            Project project = (Project) object;
            Gradle gradle = project.getGradle();

            // The version check runs before the root and lifecycle checks, so an unsupported
            // Gradle version is reported first.
            BuildAgentToolVersion gradleVersion = BuildScanPluginSetup.agentVersionOf(gradle);
            requireCompatibleGradle(gradleVersion);
            requireRootProject(project);
            requireEarlyApply(project);

            // When a plugin with this class name is already registered on the project, returns
            // here without creating the extension again.
            if (isAlreadyApplied(project)) {
                return;
            }

            // The callback passed last runs any given action against this root project.
            BuildScanPluginSetup.createExtension(
                gradleVersion,
                gradle,
                project.getRootDir(),
                pluginDescriptor,
                action -> action.execute(project)
            );
        } else {
            throw new BuildScanException("The build scan plugin must be applied to the root project (was applied to " + pluginApplicationTargetDisplayName(object) + ")");
        }
    }

    /**
     * Maps a plugin target to the wording used in error messages. For example, a Settings object
     * yields "settings" and an unrecognised type yields its class name.
     */
    public static String pluginApplicationTargetDisplayName(@Nonnull Object object) {
        if (object instanceof Project) {
            return "a project";
        } else if (object instanceof Settings) {
            return "settings";
        } else if (object instanceof Gradle) {
            return "init script";
        } else {
            return object.getClass().getName();
        }
    }

    private static boolean isAlreadyApplied(Project project) {
        // Compares class names rather than Class objects, so a same-named plugin class loaded by
        // another class loader also counts as applied.
        return project.getPlugins().stream().anyMatch(plugin -> plugin.getClass().getName().equals(BuildScanPlugin.class.getName()));
    }

    private static void requireRootProject(Project project) {
        // Passes only for the project that is its own root project.
        if (!project.equals(project.getRootProject())) {
            throw new BuildScanException("The Gradle Enterprise plugin can only be applied to the root project.");
        }
    }

    private static void requireEarlyApply(Project rootProject) {
        // Fails once the root project has already been evaluated.
        if (rootProject.getState().getExecuted()) {
            throw new BuildScanException(Exceptions.join(
                "The Gradle Enterprise plugin must be applied early in the build lifecycle.",
                "Fixing this problem requires changing how you are applying the Gradle Enterprise plugin to your build.",
                "",
                "Please see https://docs.example/help/plugin-late-apply for how to resolve this problem."
            ));
        }
    }

    /**
     * Only Gradle 5.x passes. For example, 6.1 hits the first branch. 4.10 fails the 5.0 check but
     * passes the 2.0 check, so it gets the pointer to plugin version 1.16. 1.12 gets the Gradle
     * 1.x message.
     */
    private static void requireCompatibleGradle(BuildAgentToolVersion agentVersion) {
        if (agentVersion.isAtLeast(GradleVersions.version6_0)) {
            throw new BuildScanException(Exceptions.join(
                "The build scan plugin is not compatible with Gradle 6.0 and later.",
                "Please use the Gradle Enterprise plugin instead."
            ));
        } else if (!agentVersion.isAtLeast(GradleVersions.version5_0)) {
            if (agentVersion.isAtLeast(GradleVersions.version2_0)) {
                throw new BuildScanException(Exceptions.join(
                    "This version of the build scan plugin is not compatible with less than Gradle 5.0.",
                    "Please use version 1.16 of the build scan plugin."
                ));
            } else {
                throw new BuildScanException(Exceptions.join(
                    "Build scans are not supported for Gradle 1.x.",
                    "Please use a newer version of Gradle."
                ));
            }
        }
    }
}
