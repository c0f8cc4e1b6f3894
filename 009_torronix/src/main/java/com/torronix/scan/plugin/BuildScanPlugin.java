/*
 * Gradle plugin entry point that accepts only a Project target and checks, in order, the Gradle
 * version, that the project is the root, that the root has not yet been evaluated, and whether the
 * plugin is already present, before handing off to PluginBootstrap. A failed check throws
 * BuildScanException, and an earlier application makes apply return without doing anything. The
 * bootstrap call receives the FIRST_OF_FIRST init type, the root directory, the shared facade and
 * two serializable applicators: one runs a given action against this one project, and the other
 * forwards to gradle.allprojects.
 */
package com.torronix.scan.plugin;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.obfuscation.Keep;
import com.torronix.develocity.agent.gradle.internal.support.BuildAgentVersions;
import com.torronix.scan.plugin.internal.AllProjectsApplicator;
import com.torronix.scan.plugin.internal.PluginBootstrap;
import com.torronix.scan.plugin.internal.ErrorMessages;
import com.torronix.scan.plugin.internal.PluginFacade;
import com.torronix.scan.plugin.internal.ProjectConfigApplicator;

import java.io.Serializable;
import java.util.function.Predicate;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.initialization.Settings;
import org.gradle.api.invocation.Gradle;

/**
 * The entry point to the build scan plugin.
 *
 * @see Plugin
 */
@Keep
public final class BuildScanPlugin implements Plugin<Object> {

    /**
     * One static facade, passed to the bootstrap on every apply, carrying this class and the
     * "build scan" label.
     */
    private static final PluginFacade FACADE = new PluginFacade(BuildScanPlugin.class, "build scan");

    @Override
    public void apply(Object pluginAwareEntity) {
        if (pluginAwareEntity instanceof Project) {
            Project project = (Project) pluginAwareEntity;
            Gradle gradle = project.getGradle();
            BuildAgentToolVersion version = BuildAgentVersions.forGradle(gradle);
            // The version check runs first, so on an unsupported Gradle the version message wins
            // over the root-project and lifecycle messages.
            failIfGradleVersionNotSupported(version);
            failIfNotRootProject(project);
            failIfRootProjectAlreadyEvaluated(project);
            if (pluginAlreadyApplied(project)) {
                return;
            }

            // The intersection casts make each lambda both its functional type and Serializable;
            // the project applicator runs an action on this project only, never on its
            // subprojects.
            PluginBootstrap.apply(
                project,
                PluginBootstrap.InitType.FIRST_OF_FIRST,
                version,
                gradle,
                project.getRootDir(),
                FACADE,
                (ProjectConfigApplicator & Serializable) action -> action.execute(project),
                (AllProjectsApplicator & Serializable) gradle::allprojects
            );
        } else {
            throw new BuildScanException("The build scan plugin must be applied to the root project (was applied to " + pluginApplicationTargetDisplayName(pluginAwareEntity) + ")");
        }
    }

    /**
     * Maps the target to the wording used in error messages: a project, settings, or an init
     * script for the Gradle object, and otherwise the target's class name.
     */
    public static String pluginApplicationTargetDisplayName(Object pluginAwareEntity) {
        if (pluginAwareEntity instanceof Project) {
            return "a project";
        }
        if (pluginAwareEntity instanceof Settings) {
            return "settings";
        }
        if (pluginAwareEntity instanceof Gradle) {
            return "init script";
        }
        return pluginAwareEntity.getClass().getName();
    }

    private static boolean pluginAlreadyApplied(Project project) {
        // Matches by class name rather than class identity, so a copy of this plugin loaded by
        // another class loader also counts as applied.
        return project.getPlugins().stream().anyMatch((Predicate<Plugin> & Serializable) plugin -> plugin.getClass().getName().equals(BuildScanPlugin.class.getName()));
    }

    private static void failIfNotRootProject(Project project) {
        if (!project.equals(project.getRootProject())) {
            throw new BuildScanException("The Gradle Enterprise plugin can only be applied to the root project.");
        }
    }

    private static void failIfRootProjectAlreadyEvaluated(Project rootProject) {
        // getExecuted is true once the root project has been evaluated, which is too late to apply
        // the plugin.
        if (rootProject.getState().getExecuted()) {
            throw new BuildScanException(ErrorMessages.format(
                "The Gradle Enterprise plugin must be applied early in the build lifecycle.",
                "Fixing this problem requires changing how you are applying the Gradle Enterprise plugin to your build.",
                "",
                "Please see https://docs.example/help/plugin-late-apply for how to resolve this problem."
            ));
        }
    }

    private static void failIfGradleVersionNotSupported(BuildAgentToolVersion buildAgentToolVersion) {
        if (buildAgentToolVersion.isAtLeast(GradleVersions.GRADLE_6_0)) {
            throw new BuildScanException(ErrorMessages.format(
                "The build scan plugin is not compatible with Gradle 6.0 and later.",
                "Please use the Gradle Enterprise plugin instead."
            ));
        }
        // The accepted range runs from 5.0 inclusive up to 6.0 exclusive; for example 5.6 passes,
        // 4.10 gets the advice to use version 1.16, and anything below 2.0 is rejected as Gradle
        // 1.x.
        if (buildAgentToolVersion.isAtLeast(GradleVersions.GRADLE_5_0)) {
            // ok
        } else if (buildAgentToolVersion.isAtLeast(GradleVersions.GRADLE_2_0)) {
            throw new BuildScanException(
                ErrorMessages.format(
                    "This version of the build scan plugin is not compatible with less than Gradle 5.0.",
                    "Please use version 1.16 of the build scan plugin."
                )
            );
        } else {
            throw new BuildScanException(
                ErrorMessages.format(
                    "Build scans are not supported for Gradle 1.x.",
                    "Please use a newer version of Gradle."
                )
            );
        }
    }
}
