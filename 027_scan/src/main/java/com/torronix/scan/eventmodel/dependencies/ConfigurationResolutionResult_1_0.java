/*
 * Result of resolving one configuration in the oldest layout: a success flag plus the full
 * component and dependency lists. The constructor rejects null lists. components and dependencies
 * are not final, so code that holds an instance can replace them after construction. Doing so also
 * changes the result of equals and hashCode.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

import java.util.List;

@PluginVersion(since = "1.0", until = "1.2")
public final class ConfigurationResolutionResult_1_0 {

    public final boolean successful;

    public List<Component_1_0> components;

    public List<ComponentDependency_1_0> dependencies;

    @JsonCreator
    public ConfigurationResolutionResult_1_0(boolean successful, List<Component_1_0> components, List<ComponentDependency_1_0> dependencies) {
        this.successful = successful;
        this.components = Preconditions.checkNotNull(components);
        this.dependencies = Preconditions.checkNotNull(dependencies);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConfigurationResolutionResult_1_0 that = (ConfigurationResolutionResult_1_0) o;

        return successful == that.successful &&
                components.equals(that.components) &&
                dependencies.equals(that.dependencies);
    }

    @Override
    public int hashCode() {
        // Example: a true flag with two empty lists hashes to 1, then 32, then 993.
        int result = (successful ? 1 : 0);
        result = 31 * result + components.hashCode();
        result = 31 * result + dependencies.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionResult_1_0{" +
                "successful=" + successful +
                ", components=" + components +
                ", dependencies=" + dependencies +
                '}';
    }

}
