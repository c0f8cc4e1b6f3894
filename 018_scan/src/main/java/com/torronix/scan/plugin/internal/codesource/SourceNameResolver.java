/*
 * Derives a short source name for a classified plugin class and caches it per class, null results
 * included.
 */
package com.torronix.scan.plugin.internal.codesource;

import java.util.IdentityHashMap;
import java.util.Map;

import com.torronix.scan.plugin.internal.version.GradleVersion2;

public final class SourceNameResolver {

    private final Map<Class<?>, String> namesByClass = new IdentityHashMap<>();
    private final GradleVersion2 scanConfig;

    public SourceNameResolver(GradleVersion2 scanConfig) {
        this.scanConfig = scanConfig;
    }

    public final String getSourceName(CodeSourceInfo codeSourceInfo) {
        // With no path there is no name, and the null is not cached.
        if (codeSourceInfo.sourcePath == null) {
            return null;
        }

        if (!namesByClass.containsKey(codeSourceInfo.pluginClass)) {
            namesByClass.put(codeSourceInfo.pluginClass, lookup(codeSourceInfo));
        }

        return namesByClass.get(codeSourceInfo.pluginClass);
    }

    private String lookup(CodeSourceInfo codeSourceInfo) {
        switch (codeSourceInfo.sourceType) {
            case DEPENDENCY_CACHE: {
                // The name is taken from the third-last segment of the dependency cache path
                String[] parts = codeSourceInfo.sourcePath.split("/");
                // For a path a/b/c/d.jar the segments are a, b, c, d.jar and the result is b; a
                // path with fewer than three segments gives null.
                if (parts.length >= 3) {
                    return parts[parts.length - 3];
                }
                return null;
            }
            case GRADLE_DISTRIBUTION:
                // Classes from the distribution are named by the version number held in
                // scanConfig.
                return scanConfig.getNumber();
            // Build scripts, buildSrc and unknown sources get no name.
            default:
                return null;
        }
    }

}
