/*
 * Entry point for applying the plugin to a Gradle build. It accepts only a Settings target and
 * rejects Gradle versions below 6.0 with a message chosen by version range. It then hands the
 * settings, its extensions and the root-project hook to PluginInitializer. A second application to
 * the same settings is skipped unless multi-application is on, in which case the init type tells
 * the initializer whether it is first or second.
 */
package com.torronix.enterprise.gradleplugin;

import com.torronix.annotation.PluginEntryPoint;
import com.torronix.scan.version.BuildAgentToolVersion;
import com.torronix.scan.version.KnownToolVersion;
import com.torronix.scan.plugin.BuildScanException;
import com.torronix.scan.plugin.BuildScanPlugin;
import com.torronix.scan.plugin.internal.ErrorMessages;
import com.torronix.scan.plugin.internal.PluginInitializer;
import com.torronix.scan.plugin.internal.PluginLogger;

import javax.annotation.Nonnull;

import org.gradle.api.Plugin;
import org.gradle.api.initialization.Settings;
import org.gradle.api.invocation.Gradle;

public final class GradleEnterprisePlugin implements Plugin<Object> {

    /**
     * Only the presence of this system property counts, so any value, even an empty one, enables
     * multi-application. It takes effect only on Gradle 6.6 or later.
     */
    public static final String MULTI_APPLICATION_SYS_PROP = "com.torronix.scan.multi-application";

    private static final PluginLogger LOGGER = new PluginLogger(GradleEnterprisePlugin.class, "Gradle Enterprise");

    @PluginEntryPoint
    public void apply(@Nonnull Object object) {
        if (object instanceof Settings) {
            configure((Settings) object);
        } else {
            throw new BuildScanException("The Gradle Enterprise plugin must be applied to the settings (was applied to " + BuildScanPlugin.pluginApplicationTargetDisplayName(object) + ")");
        }
    }

    private static void configure(Settings settings) {
        Gradle gradle = settings.getGradle();

        BuildAgentToolVersion versions = PluginInitializer.detectToolVersion(gradle);
        checkToolVersion(versions);

        boolean isMultiApplication = versions.supportsToolVersion(KnownToolVersion.V6_6.getVersion())
            && System.getProperties().containsKey(MULTI_APPLICATION_SYS_PROP);

        boolean pluginAlreadyApplied = isPluginAlreadyApplied(settings);

        // Don't apply the plugin twice to settings (unless multi application is enabled)
        if (isMultiApplication || !pluginAlreadyApplied) {
            // Multi-application picks SECOND_OF_MULTI if an earlier application was found and
            // FIRST_OF_MULTI if not. Otherwise this point is reached only without an earlier
            // application, hence FIRST_OF_FIRST.
            PluginInitializer.InitType initType;
            if (isMultiApplication) {
                initType = pluginAlreadyApplied ? PluginInitializer.InitType.SECOND_OF_MULTI : PluginInitializer.InitType.FIRST_OF_MULTI;
            } else {
                initType = PluginInitializer.InitType.FIRST_OF_FIRST;
            }
            PluginInitializer.initialize(
                initType,
                versions,
                gradle,
                settings.getSettingsDir(),
                settings.getExtensions(),
                LOGGER,
                gradle::rootProject
            );
        }
    }

    private static void checkToolVersion(BuildAgentToolVersion versions) {
        // Checks fall from newest to oldest. For example, 5.4 fails the 6.0 check but passes 5.0,
        // so the build scan plugin is suggested; 4.10 reaches the 2.0 check and is pointed to
        // version 1.16; anything below 2.0 is reported as 1.x.
        if (!versions.supportsToolVersion(KnownToolVersion.V6_0.getVersion())) {
            if (versions.supportsToolVersion(KnownToolVersion.V5_0.getVersion())) {
                throw new BuildScanException(ErrorMessages.format(new String[]{"The Gradle Enterprise plugin is not compatible with earlier than Gradle 6.0.",
                    "Please use the build scan plugin instead."}));
            } else if (versions.supportsToolVersion(KnownToolVersion.V2_0.getVersion())) {
                throw new BuildScanException(ErrorMessages.format(new String[]{"The Gradle Enterprise plugin is not compatible with earlier than Gradle 6.0.",
                    "Please use version 1.16 of the build scan plugin instead."}));
            } else {
                throw new BuildScanException(ErrorMessages.format(new String[]{"Gradle Enterprise and build scans are not supported for Gradle 1.x.",
                    "Please use a newer version of Gradle."}));
            }
        }
    }

    private static boolean isPluginAlreadyApplied(Settings settings) {
        // Compares class names rather than Class objects, so a copy of this plugin loaded by
        // another class loader still counts as applied.
        return settings.getPlugins()
            .stream()
            .anyMatch(plugin -> plugin.getClass().getName().equals(GradleEnterprisePlugin.class.getName()));
    }

}
