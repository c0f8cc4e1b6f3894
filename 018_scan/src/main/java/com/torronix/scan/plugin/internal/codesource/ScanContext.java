/*
 * Bundles the three resolvers that share CodeSourceInfo: the code source resolver classifies a
 * class's origin, and its result feeds the source-name and plugin-id lookups. create builds all
 * three for one project, using one version value.
 */
package com.torronix.scan.plugin.internal.codesource;

import com.torronix.scan.plugin.internal.version.GradleVersion2;

import org.gradle.api.Project;

public final class ScanContext {

    final CodeSourceResolver resolver;
    final SourceNameResolver sourceNameResolver;
    final PluginIdResolver pluginIdResolver;

    private ScanContext(CodeSourceResolver resolver, SourceNameResolver sourceNameResolver, PluginIdResolver pluginIdResolver) {
        this.resolver = resolver;
        this.sourceNameResolver = sourceNameResolver;
        this.pluginIdResolver = pluginIdResolver;
    }

    public static ScanContext create(Project project, GradleVersion2 scanConfig) {
        return new ScanContext(new CodeSourceResolver(project, scanConfig), new SourceNameResolver(scanConfig), new PluginIdResolver());
    }

}
