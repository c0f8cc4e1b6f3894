/*
 * Classifies where a plugin class was loaded from. It takes the class's code source URL, decodes
 * it to a path, and prefix-matches that path against directories derived once at construction:
 * Gradle home, the module, script and jar caches under the user home, buildSrc, and the project
 * directory. Results are memoized per class by identity, so each class is located at most once.
 * Branch order decides ties: distribution and dependency cache come first, and buildSrc is tested
 * before build scripts because buildSrc lies under the project directory.
 */
package com.torronix.scan.plugin.internal.codesource;

import com.torronix.scan.plugin.internal.ServiceLocator;
import com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.util.IdentityHashMap;
import java.util.Map;

import org.gradle.StartParameter;
import org.gradle.api.Project;
import org.gradle.api.invocation.Gradle;
import org.gradle.initialization.layout.BuildLayout;
import org.gradle.initialization.layout.BuildLayoutConfiguration;
import org.gradle.initialization.layout.BuildLayoutFactory;

public final class CodeSourceResolver {

    /**
     * Keyed by class identity; values are never null because locateSource returns an instance on
     * every path.
     */
    private final Map<Class<?>, CodeSourceInfo> sourceInfoByClass = new IdentityHashMap<>();

    private final String gradleHomeDir;
    private final String projectDir;
    private final StartParameter startParameter;
    private final String scriptsCacheDir;
    private final String remappedScriptsCacheDir;
    private final String modulesCacheDir;
    private final String jarsCacheDir;
    private final String buildSrcDir;
    private final Gradle gradle;
    private final GradleVersion2 scanConfig;

    /**
     * Derives every directory from the project's Gradle instance; this is the constructor
     * ScanContext.create uses.
     */
    CodeSourceResolver(Project project, GradleVersion2 scanConfig) {
        this(toUriPath(project.getGradle().getGradleHomeDir()), toUriPath(project.getGradle().getGradleUserHomeDir()), toUriPath(project.getProjectDir()), project.getGradle().getStartParameter(), project.getGradle(), scanConfig);
    }

    /**
     * The build's resolver before its projects exist, given the root project's directory.
     */
    public CodeSourceResolver(Gradle gradle, File projectDir, GradleVersion2 scanConfig) {
        this(toUriPath(gradle.getGradleHomeDir()), toUriPath(gradle.getGradleUserHomeDir()), toUriPath(projectDir), gradle.getStartParameter(), gradle, scanConfig);
    }

    /**
     * Gives the decoded path in URI form so it can be prefix-matched against decodedPath. A null
     * directory yields null, which is why gradleHomeDir is null-checked before use.
     */
    private static String toUriPath(File dir) {
        return dir != null ? dir.getAbsoluteFile().toURI().getPath() : null;
    }

    /**
     * Prefers URI decoding so percent escapes such as %20 become spaces, matching the toUriPath
     * form; when the URL is not a valid URI it falls back to the raw path, which is still encoded.
     */
    private static String decodedPath(URL location) {
        try {
            return location.toURI().getPath();
        } catch (URISyntaxException e) {
            return location.getPath();
        }
    }

    /**
     * The script caches are versioned by scanConfig.getNumber(), e.g. a number of 4.10 gives
     * caches/4.10/scripts and caches/4.10/scripts-remapped under the user home.
     */
    private CodeSourceResolver(String gradleHomeDir, String gradleUserHomeDir, String projectDir, StartParameter startParameter, Gradle gradle, GradleVersion2 scanConfig) {
        this.gradleHomeDir = gradleHomeDir;
        this.projectDir = projectDir;
        this.startParameter = startParameter;
        this.modulesCacheDir = toUriPath(new File(gradleUserHomeDir, "caches/modules"));
        this.scriptsCacheDir = toUriPath(new File(gradleUserHomeDir, "caches/" + scanConfig.getNumber() + "/scripts"));
        this.remappedScriptsCacheDir = toUriPath(new File(gradleUserHomeDir, "caches/" + scanConfig.getNumber() + "/scripts-remapped"));
        this.buildSrcDir = toUriPath(new File(projectDir, "buildSrc"));
        this.jarsCacheDir = toUriPath(new File(gradleUserHomeDir, "caches/jars"));
        this.gradle = gradle;
        this.scanConfig = scanConfig;
    }

    /**
     * The first call locates and stores the result; later calls for the same class return that
     * same CodeSourceInfo instance.
     */
    public final CodeSourceInfo resolve(Class<?> pluginClass) {
        if (!sourceInfoByClass.containsKey(pluginClass)) {
            sourceInfoByClass.put(pluginClass, locateSource(pluginClass));
        }

        return sourceInfoByClass.get(pluginClass);
    }

    private CodeSourceInfo locateSource(Class<?> pluginClass) {
        CodeSource codeSource = pluginClass.getProtectionDomain().getCodeSource();
        // With no code source there is no location to match, so the class is UNKNOWN with a null
        // path, which makes the name and id resolvers return null.
        if (codeSource == null) {
            return new CodeSourceInfo(pluginClass, PluginCodeSourceType_1.UNKNOWN, null);
        }
        URL location = codeSource.getLocation();

        String protocol = location.getProtocol();
        // Only file: locations can be prefix-matched against local directories; any other protocol
        // is reported as UNKNOWN with no path.
        if (protocol != null && protocol.equals("file")) {
            String path = decodedPath(location);

            PluginCodeSourceType_1 sourceType;
            // gradleHomeDir is null when Gradle reports no home directory, so it is checked before
            // startsWith.
            if (gradleHomeDir != null && path.startsWith(gradleHomeDir)) {
                sourceType = PluginCodeSourceType_1.GRADLE_DISTRIBUTION;
            } else if (path.startsWith(modulesCacheDir)) {
                sourceType = PluginCodeSourceType_1.DEPENDENCY_CACHE;
            // Newer Gradle versions compile buildSrc into a single buildSrc.jar in the jars cache
            } else if ((scanConfig.isAtMost(GradleVersions.GRADLE_3_3) && path.startsWith(buildSrcDir)) || (scanConfig.isAtLeast(GradleVersions.GRADLE_3_4) && path.startsWith(jarsCacheDir) && path.endsWith("buildSrc.jar")) || isInSettingsBuildSrc(path)) {
                sourceType = PluginCodeSourceType_1.BUILD_SRC;
            } else if (path.startsWith(scriptsCacheDir) || path.startsWith(remappedScriptsCacheDir) || path.startsWith(projectDir)) {
                sourceType = PluginCodeSourceType_1.BUILD_SCRIPT;
            } else {
                sourceType = PluginCodeSourceType_1.UNKNOWN;
            }

            return new CodeSourceInfo(pluginClass, sourceType, path);
        } else {
            return new CodeSourceInfo(pluginClass, PluginCodeSourceType_1.UNKNOWN, null);
        }
    }

    /**
     * Finds the settings directory from the start parameters on each call, so a settings file
     * outside the project directory still locates its buildSrc. Any Throwable from the layout
     * lookup gives false instead of aborting classification.
     */
    private boolean isInSettingsBuildSrc(String path) {
        try {
            BuildLayout layout = getLayoutFactory().getLayoutFor(new BuildLayoutConfiguration(startParameter));
            return path.startsWith(toUriPath(new File(layout.getSettingsDir(), "buildSrc")));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Up to 4.3 the factory is constructed directly. Later versions fetch it as a service from the
     * Gradle instance and fall back to a new instance if the lookup throws.
     */
    private BuildLayoutFactory getLayoutFactory() {
        if (scanConfig.isAtMost(GradleVersions.GRADLE_4_3)) {
            return new BuildLayoutFactory();
        } else {
            try {
                return ServiceLocator.findService(gradle, BuildLayoutFactory.class);
            } catch (Throwable ignored) {
                return new BuildLayoutFactory();
            }
        }
    }
}
