package com.torronix.scan.plugin.internal.capture.callbacks.plugins.metadata;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.codesource.CodeSourceInfo;
import com.torronix.scan.plugin.internal.codesource.CodeSourceResolver;
import com.torronix.scan.plugin.internal.codesource.SourceNameResolver;
import com.torronix.scan.plugin.internal.plugins.lookup.PluginCodeSource;
import com.torronix.scan.plugin.internal.plugins.lookup.PluginImplementationLookup;
import com.torronix.scan.plugin.internal.version.GradleVersion2;

import java.io.File;

import org.gradle.api.invocation.Gradle;

/**
 * Infers a plugin's id from the plugin descriptors beside its class, its version from its package
 * (else from where it was loaded: the dependency cache's module version, the Gradle version of
 * the distribution), and the kind of its code source from where its class was loaded (018
 * codesource's CodeSourceResolver).
 */
public final class PluginMetadataExtractor {

    private final PluginImplementationLookup lookup = new PluginImplementationLookup();
    private final CodeSourceResolver codeSources;
    private final SourceNameResolver sourceNames;

    private PluginMetadataExtractor(CodeSourceResolver codeSources, SourceNameResolver sourceNames) {
        this.codeSources = codeSources;
        this.sourceNames = sourceNames;
    }

    /**
     * The scripts cache is kept per Gradle version, e.g. caches/8.10/scripts.
     */
    public static PluginMetadataExtractor create(BuildAgentVersion gradleVersion, Gradle gradle, File projectDir) {
        GradleVersion2 version = GradleVersion2.parse(gradleVersion.asString());
        return new PluginMetadataExtractor(new CodeSourceResolver(gradle, projectDir, version), new SourceNameResolver(version));
    }

    public PluginMetadata extract(Class<?> pluginClass) {
        CodeSourceInfo codeSource = codeSources.resolve(pluginClass);
        Package pluginPackage = pluginClass.getPackage();
        String version = pluginPackage == null ? null : pluginPackage.getImplementationVersion();
        return new PluginMetadata(
            lookup.findImplementationClass(new PluginCodeSource(pluginClass, codeSource.sourcePath)),
            version != null ? version : sourceNames.getSourceName(codeSource),
            codeSource.sourceType);
    }
}
