/*
 * Key made of a project path and a configuration name, used to give each configuration resolution
 * an id.
 */
package com.torronix.scan.plugin.internal.dependencies;

import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;

/**
 * A composite ID of a {@link org.gradle.api.Project} and {@link Configuration}.
 **/
final class ConfigurationKey {

    final String path;
    final String name;

    private ConfigurationKey(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Uses the project path rather than the Project object, so equal keys are built for the same
     * configuration on each resolve.
     */
    static ConfigurationKey of(Project project, Configuration configuration) {
        return new ConfigurationKey(project.getPath(), configuration.getName());
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ConfigurationKey that = (ConfigurationKey) o;

        // Both fields must be non-null, or this throws a NullPointerException.
        return this.path.equals(that.path) && this.name.equals(that.name);
    }

    @Override
    public final int hashCode() {
        // Example: path ":" (hash 58) and name "a" (hash 97) give 58 * 31 + 97 = 1895.
        return path.hashCode() * 31 + name.hashCode();
    }

}
