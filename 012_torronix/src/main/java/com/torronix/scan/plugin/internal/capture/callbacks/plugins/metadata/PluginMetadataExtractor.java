package com.torronix.scan.plugin.internal.capture.callbacks.plugins.metadata;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1;
import com.torronix.scan.plugin.internal.plugins.lookup.PluginCodeSource;
import com.torronix.scan.plugin.internal.plugins.lookup.PluginImplementationLookup;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;

/**
 * Infers a plugin's id from the plugin descriptors beside its class, its version from its package,
 * and the kind of its code source from where its class was loaded: the Gradle distribution, the
 * dependency cache, a build script's cache or buildSrc.
 */
public final class PluginMetadataExtractor {

    private final PluginImplementationLookup lookup = new PluginImplementationLookup();
    private final String gradleHomeDir;
    private final String modulesCacheDir;
    private final String scriptsCacheDir;
    private final String jarsCacheDir;

    private PluginMetadataExtractor(String gradleHomeDir, String modulesCacheDir, String scriptsCacheDir, String jarsCacheDir) {
        this.gradleHomeDir = gradleHomeDir;
        this.modulesCacheDir = modulesCacheDir;
        this.scriptsCacheDir = scriptsCacheDir;
        this.jarsCacheDir = jarsCacheDir;
    }

    /**
     * The scripts cache is kept per Gradle version, e.g. caches/8.10/scripts.
     */
    public static PluginMetadataExtractor create(BuildAgentVersion gradleVersion, File gradleHomeDir, File gradleUserHomeDir) {
        return new PluginMetadataExtractor(
            gradleHomeDir == null ? null : uriPath(gradleHomeDir),
            uriPath(new File(gradleUserHomeDir, "caches/modules")),
            uriPath(new File(gradleUserHomeDir, "caches/" + gradleVersion.asString() + "/scripts")),
            uriPath(new File(gradleUserHomeDir, "caches/jars")));
    }

    private static String uriPath(File dir) {
        return dir.getAbsoluteFile().toURI().getPath();
    }

    public PluginMetadata extract(Class<?> pluginClass) {
        String codePath = codePath(pluginClass);
        Package pluginPackage = pluginClass.getPackage();
        return new PluginMetadata(
            lookup.findImplementationClass(new PluginCodeSource(pluginClass, codePath)),
            pluginPackage == null ? null : pluginPackage.getImplementationVersion(),
            sourceType(codePath));
    }

    /**
     * Null unless the class was loaded from a file.
     */
    private static String codePath(Class<?> pluginClass) {
        CodeSource codeSource = pluginClass.getProtectionDomain().getCodeSource();
        URL location = codeSource == null ? null : codeSource.getLocation();
        return location != null && "file".equals(location.getProtocol()) ? location.getPath() : null;
    }

    private PluginCodeSourceType_1 sourceType(String codePath) {
        if (codePath == null) {
            return PluginCodeSourceType_1.UNKNOWN;
        } else if (gradleHomeDir != null && codePath.startsWith(gradleHomeDir)) {
            return PluginCodeSourceType_1.GRADLE_DISTRIBUTION;
        } else if (codePath.startsWith(modulesCacheDir)) {
            return PluginCodeSourceType_1.DEPENDENCY_CACHE;
        } else if (codePath.startsWith(jarsCacheDir) && codePath.endsWith("buildSrc.jar")) {
            return PluginCodeSourceType_1.BUILD_SRC;
        } else if (codePath.startsWith(scriptsCacheDir)) {
            return PluginCodeSourceType_1.BUILD_SCRIPT;
        }
        return PluginCodeSourceType_1.UNKNOWN;
    }
}
