/*
 * Accepts only a Gradle Settings object as the plugin target and fails with a BuildScanException
 * for anything else. configure first rejects Gradle versions that are too old, then works out two
 * facts: whether this is a multi-application context (a system property, checked only on new
 * enough Gradle) and whether a plugin with this class's name is already registered on the
 * settings. From those facts it either returns early or picks one of three init types. It then
 * hands the settings, version, directory, shared descriptor and two serializable callbacks to
 * PluginBootstrap.apply.
 */
package com.torronix.enterprise.gradleplugin;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.obfuscation.Keep;
import com.torronix.scan.plugin.BuildScanException;
import com.torronix.scan.plugin.BuildScanPlugin;
import com.torronix.develocity.agent.gradle.internal.support.BuildAgentVersions;
import com.torronix.scan.plugin.internal.AllProjectsApplicator;
import com.torronix.scan.plugin.internal.PluginBootstrap;
import com.torronix.scan.plugin.internal.ErrorMessages;
import com.torronix.scan.plugin.internal.PluginFacade;
import com.torronix.scan.plugin.internal.ProjectConfigApplicator;

import java.io.Serializable;
import java.util.function.Predicate;

import org.gradle.api.Plugin;
import org.gradle.api.initialization.Settings;
import org.gradle.api.invocation.Gradle;
import org.gradle.internal.classpath.Instrumented;

public final class GradleEnterprisePlugin implements Plugin<Object> {

    /**
     * Created once per loaded class and passed unchanged to every PluginBootstrap.apply call made
     * from configure.
     */
    private static final PluginFacade pluginDescriptor = new PluginFacade(GradleEnterprisePlugin.class, "Gradle Enterprise");

    @Keep
    @Override
    public void apply(Object target) {

        // Projects, init scripts and any other target fall through to the exception, whose message
        // includes the target's display name.
        if (target instanceof Settings) {
            configure(((Settings) target));
        } else {
            throw new BuildScanException("The Gradle Enterprise plugin must be applied to the settings (was applied to " +
                BuildScanPlugin.pluginApplicationTargetDisplayName(target) + ")");
        }
    }

    private static void configure(Settings settings) {
        Gradle gradle = settings.getGradle();

        BuildAgentToolVersion version = BuildAgentVersions.forGradle(gradle);
        // Runs before any bootstrap work, so an unsupported Gradle version fails the build before
        // anything is registered.
        checkGradleVersion(version);

        // A multi-application context is signalled by the "com.torronix.scan.multi-application" system property
        boolean isMultiApplication = version.isAtLeast(GradleVersions.MULTI_APPLICATION_SUPPORT) &&
            Instrumented.systemProperties(GradleEnterprisePlugin.class.getName()).containsKey("com.torronix.scan.multi-application");

        // Matches by class name rather than Class identity, so a copy of this class loaded by a
        // different class loader also counts as applied.
        boolean isAlreadyApplied = isAlreadyApplied(settings);

        // skip the bootstrap when it's not multi-application context and the plugin is already applied
        if (!isMultiApplication && isAlreadyApplied) {
            // Outside a multi-application context, a repeat application is a no-op.
            return;
        }

        PluginBootstrap.InitType initType;
        // Outcomes: multi-application and already applied gives SECOND_OF_MULTI; multi-application
        // and not yet applied gives FIRST_OF_MULTI; otherwise FIRST_OF_FIRST, because the early
        // return has already handled "applied but not multi".
        if (isMultiApplication) {
            if (isAlreadyApplied) {
                initType = PluginBootstrap.InitType.SECOND_OF_MULTI;
            } else {
                initType = PluginBootstrap.InitType.FIRST_OF_MULTI;
            }
        } else {
            initType = PluginBootstrap.InitType.FIRST_OF_FIRST;
        }

        // The method references are cast to intersection types with Serializable so the resulting
        // lambdas are serializable; they defer to gradle.rootProject and gradle.allprojects when
        // invoked.
        PluginBootstrap.apply(
            settings,
            initType,
            version,
            gradle,
            settings.getSettingsDir(),
            pluginDescriptor,
            (ProjectConfigApplicator & Serializable) gradle::rootProject,
            (AllProjectsApplicator & Serializable) gradle::allprojects
        );
    }

    private static void checkGradleVersion(BuildAgentToolVersion version) {
        // Thresholds are checked from newest to oldest and the first match wins. A version at
        // least BUILD_SCAN_PLUGIN_SUPPORT but below GRADLE_ENTERPRISE_PLUGIN_SUPPORT gets the
        // build-scan-plugin advice, and anything below LEGACY_BUILD_SCAN_PLUGIN_SUPPORT gets the
        // Gradle 1.x message. The empty first branch is the only path that returns normally.
        if (version.isAtLeast(GradleVersions.GRADLE_ENTERPRISE_PLUGIN_SUPPORT)) {
            // Ok
        } else if (version.isAtLeast(GradleVersions.BUILD_SCAN_PLUGIN_SUPPORT)) {
            throw new BuildScanException(ErrorMessages.format(new String[]{
                "The Gradle Enterprise plugin is not compatible with earlier than Gradle 6.0.",
                "Please use the build scan plugin instead."}));
        } else if (version.isAtLeast(GradleVersions.LEGACY_BUILD_SCAN_PLUGIN_SUPPORT)) {
            throw new BuildScanException(ErrorMessages.format(new String[]{
                "The Gradle Enterprise plugin is not compatible with earlier than Gradle 6.0.",
                "Please use version 1.16 of the build scan plugin instead."}));
        } else {
            throw new BuildScanException(ErrorMessages.format(new String[]{
                "Gradle Enterprise and build scans are not supported for Gradle 1.x.",
                "Please use a newer version of Gradle."}));
        }
    }

    private static boolean isAlreadyApplied(Settings settings) {
        // The predicate is cast to Serializable in the same way as the bootstrap callbacks.
        return settings.getPlugins().stream()
            .anyMatch((Predicate<Plugin> & Serializable) plugin -> plugin.getClass().getName().equals(GradleEnterprisePlugin.class.getName()));
    }
}
