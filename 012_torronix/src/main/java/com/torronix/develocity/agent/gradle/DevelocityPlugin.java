/*
 * Applies the build agent to either a Gradle Settings object or a root Project and rejects any
 * other target. The settings path rejects conflicting legacy plugins and Gradle versions below
 * 6.0. It then picks a PluginBootstrap init type from the multi-application switch and whether a
 * matching plugin is already present. The project path works only on Gradle 5.x and first requires
 * that the target is the root project and has not executed yet. Both paths give PluginBootstrap a
 * way to configure the root project and a way to run an action on every project. After
 * bootstrapping, both set the applied flag on the configuration extension when one exists.
 */
package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.DevelocityException;
import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.support.BuildAgentVersions;
import com.torronix.develocity.agent.gradle.internal.support.BuildAgentFeatures;
import com.torronix.enterprise.gradleplugin.GradleEnterprisePlugin;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.tool.KnownGradleVersions;
import com.torronix.obfuscation.Keep;
import com.torronix.scan.plugin.BuildScanPlugin;
import com.torronix.scan.plugin.internal.AllProjectsApplicator;
import com.torronix.scan.plugin.internal.BuildServices;
import com.torronix.scan.plugin.internal.PluginFacade;
import com.torronix.scan.plugin.internal.PluginBootstrap;
import com.torronix.scan.plugin.internal.ProjectConfigApplicator;
import com.torronix.scan.plugin.internal.Exceptions;

import java.io.Serializable;
import java.util.function.Predicate;

import org.gradle.api.Action;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.initialization.Settings;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.plugins.ExtensionAware;
import org.gradle.api.plugins.PluginAware;
import org.gradle.internal.classpath.Instrumented;
import org.gradle.internal.enterprise.DevelocityBuildLifecycleService;
import org.gradle.util.GradleVersion;

/**
 * The Develocity plugin
 */
public class DevelocityPlugin implements Plugin<Object> {

    @Keep
    @Override
    public void apply(Object target) {
        if (target instanceof Settings) {
            applySettings((Settings) target);
        } else if (target instanceof Project) {
            applyProject((Project) target);
        } else {
            // Any other target type, a Gradle instance included, ends here.
            throw new DevelocityException("The Develocity plugin must be applied to the root project (for Gradle 5.x) or settings (for Gradle 6.0 and later)");
        }
    }


    private static void applySettings(Settings settings) {
        // Registers callbacks rather than checking once, so a conflicting plugin applied later in
        // the build also fails.
        failIfLegacyPluginApplied(settings, "com.torronix.enterprise", "Gradle Enterprise");

        final Gradle gradle = settings.getGradle();
        BuildAgentToolVersion buildAgentToolVersion = BuildAgentVersions.forGradle(gradle);
        // Throws for anything below Gradle 6.0 before any bootstrap work happens.
        assertDevelocityCompatible(buildAgentToolVersion);

        boolean multiApplicationScan = isMultiApplicationScan();
        boolean existingDevPluginApplied = hasDevelocityOrLegacyPlugin(settings);

        // Cases: multi off and none present gives FIRST_OF_FIRST; multi on and none present gives
        // FIRST_OF_MULTI; multi on and one present gives SECOND_OF_MULTI; multi off with one
        // present does nothing, so a repeated application is skipped.
        if (multiApplicationScan || !existingDevPluginApplied) {
            // The root project is reached through gradle.rootProject. Per-project actions go
            // through the DevelocityBuildLifecycleService beforeProject hook when
            // BuildAgentFeatures.supportsVersionLAlt() holds, otherwise through
            // gradle.allprojects.
            PluginBootstrap.apply(
                settings,
                multiApplicationScan ?
                    (existingDevPluginApplied ? PluginBootstrap.InitType.SECOND_OF_MULTI : PluginBootstrap.InitType.FIRST_OF_MULTI) :
                    PluginBootstrap.InitType.FIRST_OF_FIRST,
                buildAgentToolVersion,
                gradle,
                settings.getSettingsDir(),
                new PluginFacade(DevelocityPlugin.class, GradleEnterprisePlugin.class, "com.torronix.enterprise", "Develocity"),
                (ProjectConfigApplicator & Serializable) gradle::rootProject,
                BuildAgentFeatures.supportsVersionLAlt()
                    ? (AllProjectsApplicator & Serializable) action -> BuildServices.of(gradle).get(DevelocityBuildLifecycleService.class).beforeProject(action)
                    : (AllProjectsApplicator & Serializable) gradle::allprojects
            );
            // Runs only after a bootstrap, so a skipped application leaves the flag as it was.
            markDevelocityPluginApplied(settings);
        }
    }

    private static void applyProject(Project project) {
        // Throws on Gradle 6.0 and later, comparing base versions so that a pre-release of 6.0
        // also counts as 6.0.
        failIfAppliedToProject();

        failIfLegacyPluginApplied(project, "com.torronix.build-scan", "build scan");

        final Gradle gradle = project.getGradle();
        BuildAgentToolVersion buildAgentToolVersion = BuildAgentVersions.forGradle(gradle);
        // Together with the check above, only Gradle 5.x gets past this point.
        assertBuildScanCompatible(buildAgentToolVersion);

        requireRootProject(project);
        // These checks run even when the plugin is already present, because the duplicate test
        // comes after them.
        failIfAlreadyExecuted(project);

        boolean existingDevPluginApplied = hasDevelocityOrBuildScanPlugin(project);
        if (!existingDevPluginApplied) {
            // The project here is already known to be the root, so configuring it is a direct
            // execute, and per-project actions always use gradle.allprojects.
            PluginBootstrap.apply(
                project,
                PluginBootstrap.InitType.FIRST_OF_FIRST,
                buildAgentToolVersion,
                gradle,
                project.getRootDir(),
                new PluginFacade(DevelocityPlugin.class, BuildScanPlugin.class, "com.torronix.build-scan", "Develocity"),
                (ProjectConfigApplicator & Serializable) action -> action.execute(project),
                (AllProjectsApplicator & Serializable) gradle::allprojects
            );

            markDevelocityPluginApplied(project);
        }
    }

    /**
     * T must be both PluginAware and ExtensionAware, which lets the same checks serve Settings and
     * Project targets.
     */
    private static <T extends PluginAware & ExtensionAware> void failIfLegacyPluginApplied(
        T target,
        String legacyPluginId,
        String legacyPluginDisplayName
    ) {
        // Make sure that at most one of the Develocity or legacy plugin is applied

        target.getPlugins().withId(
            legacyPluginId,
            (Action & Serializable) __ -> throwLegacyPluginError(legacyPluginDisplayName)
        );

        // withId and withType fire for matching plugins already applied and for any applied later,
        // so the error is thrown whichever order the plugins arrive in. All three callbacks report
        // the caller's display name, whichever plugin actually matched.
        target.getPlugins().withType(
            GradleEnterprisePlugin.class,
            (Action & Serializable) __ -> throwLegacyPluginError(legacyPluginDisplayName)
        );

        target.getPlugins().withType(
            BuildScanPlugin.class,
            (Action & Serializable) __ -> throwLegacyPluginError(legacyPluginDisplayName)
        );
    }

    private static void throwLegacyPluginError(String pluginName) {
        throw new DevelocityException(Exceptions.multilineMessage(
            "",
            "Deprecated " + pluginName + " plugin was applied alongside Develocity plugin.",
            "Please, remove the application of one of the plugins and execute the build again."
        ));
    }

    private static void failIfAppliedToProject() {
        if (GradleVersion.current().getBaseVersion().compareTo(GradleVersion.version("6.0")) >= 0) {
            throw new DevelocityException("The Develocity plugin must be applied to the settings (was applied to a project)");
        }
    }

    private static boolean hasDevelocityOrLegacyPlugin(Settings settings) {
        // Matching on class names also catches a same-named plugin class loaded by a different
        // class loader, which a class-equality test would miss.
        return settings.getPlugins().stream()
            .anyMatch((Serializable & Predicate<Plugin>) plugin ->
                plugin.getClass().getName().equals(DevelocityPlugin.class.getName()) ||
                plugin.getClass().getName().equals(GradleEnterprisePlugin.class.getName())
            );
    }

    private static boolean hasDevelocityOrBuildScanPlugin(Project project) {
        // Same name-based test as above, with BuildScanPlugin in place of GradleEnterprisePlugin.
        return project.getPlugins().stream()
            .anyMatch((Serializable & Predicate<Plugin>) plugin ->
                plugin.getClass().getName().equals(DevelocityPlugin.class.getName()) ||
                plugin.getClass().getName().equals(BuildScanPlugin.class.getName())
            );
    }

    private static void requireRootProject(Project project) {
        // Guards against application to a subproject, since PluginBootstrap is given this project
        // as the root to configure.
        if (!project.equals(project.getRootProject())) {
            throw new DevelocityException("The Develocity plugin can only be applied to the root project.");
        }
    }

    private static void failIfAlreadyExecuted(Project rootProject) {
        // An already executed project state means the plugin was applied too late in the build lifecycle
        if (rootProject.getState().getExecuted()) {
            throw new DevelocityException(Exceptions.multilineMessage(
                "The Develocity plugin must be applied early in the build lifecycle.",
                "Fixing this problem requires changing how you are applying the Develocity plugin to your build.",
                "",
                "Please see https://torronix.com/help/gradle-plugin-late-apply for how to resolve this problem."
            ));
        }
    }

    private static void assertBuildScanCompatible(BuildAgentToolVersion buildAgentToolVersion) {
        // Only versions from 5.0 up to but excluding 6.0 return normally. 6.0 and later, 2.0
        // through 4.x, and 1.x each throw with their own advice.
        if (buildAgentToolVersion.isAtLeast(KnownGradleVersions.GRADLE_6_0)) {
            throw new DevelocityException(Exceptions.multilineMessage(
                "The build scan plugin is not compatible with Gradle 6.0 and later.",
                "Please use the Develocity plugin instead."
            ));
        } else if (!buildAgentToolVersion.isAtLeast(KnownGradleVersions.GRADLE_5_0)) {
            if (buildAgentToolVersion.isAtLeast(KnownGradleVersions.GRADLE_2_0)) {
                throw new DevelocityException(Exceptions.multilineMessage(
                    "This version of the build scan plugin is not compatible with less than Gradle 5.0.",
                    "Please use version 1.16 of the build scan plugin."
                ));
            } else {
                throw new DevelocityException(Exceptions.multilineMessage(
                    "Build scans are not supported for Gradle 1.x.",
                    "Please use a newer version of Gradle."
                ));
            }
        }
    }

    private static void assertDevelocityCompatible(BuildAgentToolVersion buildAgentToolVersion) {
        // Returns normally for 6.0 and later. Below that, 5.x, 2.0 through 4.x and 1.x each throw
        // with a different suggestion.
        if (!buildAgentToolVersion.isAtLeast(KnownGradleVersions.GRADLE_6_0)) {
            if (buildAgentToolVersion.isAtLeast(KnownGradleVersions.GRADLE_5_0)) {
                throw new DevelocityException(Exceptions.multilineMessage(
                    "The Develocity plugin is not compatible with earlier than Gradle 6.0.",
                    "Please use the build scan plugin instead."
                ));
            } else if (buildAgentToolVersion.isAtLeast(KnownGradleVersions.GRADLE_2_0)) {
                throw new DevelocityException(Exceptions.multilineMessage(
                    "The Develocity plugin is not compatible with earlier than Gradle 6.0.",
                    "Please use version 1.16 of the build scan plugin instead."
                ));
            } else {
                throw new DevelocityException(Exceptions.multilineMessage(
                    "Develocity and build scans are not supported for Gradle 1.x.",
                    "Please use a newer version of Gradle."
                ));
            }
        }
    }

    public static boolean isMultiApplicationScan() {
        // Multi-application is only supported in versions of Gradle >= 7.4
        if (GradleVersion.current().getBaseVersion()
            .compareTo(GradleVersion.version("7.4")) >= 0) {
            // Examples: property absent gives false; set with an empty value, or to "true" in any
            // letter case, gives true; "false" or "yes" gives false.
            String setting = Instrumented.systemProperty("com.torronix.scan.multi-application", DevelocityPlugin.class.getName());
            return setting != null && (setting.isEmpty() || "true".equalsIgnoreCase(setting));
        }
        // Below Gradle 7.4 the property is never read, so setting it has no effect there.
        return false;
    }

    private static <T extends PluginAware & ExtensionAware, P extends Plugin<Object>> void markDevelocityPluginApplied(T target) {
        // If the Develocity extension exists, mark the Develocity plugin as applied.
        DevelocityConfigurationInternal config = (DevelocityConfigurationInternal) target.getExtensions().findByType(DevelocityConfiguration.class);
        if (config != null) {
            config.getBuildScan().getDevelocityPluginApplied().set(true);
        }
    }
}
