/*
 * Applies the build scan plugin to a Gradle build by checking where and when it was applied, then
 * handing off to BuildScanSetup. apply runs its checks in a fixed order: the Gradle version, then
 * root project, then whether the project has already been evaluated, and finally whether the
 * plugin is already present. Each failed check throws a BuildScanException with a user-facing
 * message. Once all checks pass, setup receives a configurator that runs each action directly
 * against this project.
 */
package com.torronix.scan.plugin;

import com.torronix.annotation.EntryPoint;
import com.torronix.scan.agent.tool.BuildAgentToolVersion;
import com.torronix.scan.plugin.internal.BuildScanSetup;
import com.torronix.scan.plugin.internal.PluginFacade;
import com.torronix.scan.plugin.internal.PluginUtils;
import com.torronix.scan.plugin.internal.compat.GradleVersions;

import javax.annotation.Nonnull;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.initialization.Settings;
import org.gradle.api.invocation.Gradle;

/**
 * Build scan plugin for Gradle 5
 */
public final class BuildScanPlugin implements Plugin<Object> {

    private static final PluginFacade logger = new PluginFacade(BuildScanPlugin.class, "build scan");

    @EntryPoint
    @Override
    public void apply(@Nonnull Object target) {
        // The plugin is typed Plugin<Object>, so Gradle can hand it settings, an init script's
        // Gradle object or anything else. Any target that is not a Project is rejected, and the
        // message names the kind of target through pluginApplicationTargetDisplayName.
        if(!(target instanceof Project)) {
            throw new BuildScanException("The build scan plugin must be applied to the root project (was applied to " + pluginApplicationTargetDisplayName(target) + ")");
        }
        Project project = (Project) target;
        Gradle gradle = project.getGradle();
        BuildAgentToolVersion toolVersion = BuildScanSetup.createBuildAgentToolVersion(gradle);
        requireSupportedGradleVersion(toolVersion);
        requireRootProject(project);
        requireEarlyApply(project);
        // Returns without setting anything up if a plugin of this class name is already
        // registered, so a second application adds no duplicate extensions or tasks.
        if(hasBuildScanPlugin(project)) {
            return;
        }
        BuildScanSetup.setup(toolVersion, gradle, project.getRootDir(), logger, action -> action.execute(project));
    }

    /**
     * Maps the three Gradle target types to short words for error messages. Any other type falls
     * back to its fully qualified class name.
     */
    public static String pluginApplicationTargetDisplayName(@Nonnull Object target) {
        if(target instanceof Project) {
            return "a project";
        }
        if (target instanceof Settings) {
            return "settings";
        }
        if (target instanceof Gradle) {
            return "init script";
        }
        return target.getClass().getName();
    }

    private static boolean hasBuildScanPlugin(Project project) {
        // Matching on the class name rather than the Class object also catches a copy of the
        // plugin loaded by a different class loader.
        return project.getPlugins().stream()
                .anyMatch(p -> p.getClass().getName().equals(BuildScanPlugin.class.getName()));
    }

    private static void requireRootProject(Project project) {
        if(!project.equals(project.getRootProject())) {
            throw new BuildScanException("The Gradle Enterprise plugin can only be applied to the root project.");
        }
    }

    private static void requireEarlyApply(Project project) {
        // An executed state means the build script has already been evaluated, so afterEvaluate
        // hooks registered later by setup would be too late.
        if (project.getState().getExecuted()) {
            throw new BuildScanException(PluginUtils.join(
                    "The Gradle Enterprise plugin must be applied early in the build lifecycle.",
                    "Fixing this problem requires changing how you are applying the Gradle Enterprise plugin to your build.",
                    "",
                    "Please see https://help.example/plugin-late-apply for how to resolve this problem."
            ));
        }
    }

    private static void requireSupportedGradleVersion(BuildAgentToolVersion buildAgentToolVersion) {
        // Only Gradle 5.x gets past this check. For example, 6.0 or later is rejected at once;
        // 4.10 fails the 5.0 check and passes the 2.0 check, so it gets the second message; 1.12
        // falls through to the final branch.
        if (buildAgentToolVersion.isAtLeast(GradleVersions.GRADLE_6_0)) {
            throw new BuildScanException(PluginUtils.join(
                    "The build scan plugin is not compatible with Gradle 6.0 and later.",
                    "Please use the Gradle Enterprise plugin instead."
            ));
        } else if (!buildAgentToolVersion.isAtLeast(GradleVersions.GRADLE_5_0)) {
            if (buildAgentToolVersion.isAtLeast(GradleVersions.GRADLE_2_0)) {
                throw new BuildScanException(PluginUtils.join(
                        "This version of the build scan plugin is not compatible with less than Gradle 5.0.",
                        "Please use version 1.16 of the build scan plugin."
                ));
            } else {
                throw new BuildScanException(PluginUtils.join(
                        "Build scans are not supported for Gradle 1.x.",
                        "Please use a newer version of Gradle."
                ));
            }
        }
    }

}
