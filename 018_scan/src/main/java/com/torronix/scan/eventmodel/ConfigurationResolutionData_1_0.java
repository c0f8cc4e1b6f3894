/*
 * Holds resolution data as four maps keyed by long: component identities, components, dependencies
 * and failure trees. Jackson binds the maps through the constructor, each passing through
 * Preconditions.checkNotNull. equals, hashCode and toString all combine the four maps in the same
 * fixed order.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_0;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.Component_2_0;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@GradleVersion
@PluginVersion
public class ConfigurationResolutionData_1_0 implements EventData {

    /**
     * Each map is keyed by a long. The code here does not check that a key used in one map also
     * appears in another.
     */
    public final Map<Long, ? extends ComponentIdentity> identities;
    public final Map<Long, ? extends Component_2_0> components;
    public final Map<Long, ? extends ComponentDependency_2_0> dependencies;
    public final Map<Long, ? extends ExceptionTree_1_0> failures;

    /**
     * Wildcard value types let maps holding any subtype be passed in. Only the references are
     * stored, so the caller's maps are kept as they are.
     */
    public ConfigurationResolutionData_1_0(@JsonProperty("identities") Map<Long, ? extends ComponentIdentity> identities,
                                           @JsonProperty("components") Map<Long, ? extends Component_2_0> components,
                                           @JsonProperty("dependencies") Map<Long, ? extends ComponentDependency_2_0> dependencies,
                                           @JsonProperty("failures") Map<Long, ? extends ExceptionTree_1_0> failures) {
        this.identities = Preconditions.checkNotNull(identities);
        this.components = Preconditions.checkNotNull(components);
        this.dependencies = Preconditions.checkNotNull(dependencies);
        this.failures = Preconditions.checkNotNull(failures);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConfigurationResolutionData_1_0 that = (ConfigurationResolutionData_1_0) o;

        // Uses Map.equals, so two maps with equal entries match regardless of which Map
        // implementation backs them. The getClass test means a subclass instance never equals an
        // instance of this class.
        return identities.equals(that.identities)
                && components.equals(that.components)
                && dependencies.equals(that.dependencies)
                && failures.equals(that.failures);

    }

    @Override
    public int hashCode() {
        // Folds the four map hashes as ((h1*31+h2)*31+h3)*31+h4 in int arithmetic that wraps on
        // overflow. Empty maps hash to 0 under the Map contract, so four empty maps give 0.
        int result = identities.hashCode();
        result = 31 * result + components.hashCode();
        result = 31 * result + dependencies.hashCode();
        result = 31 * result + failures.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionData_1_0{" +
            "identities=" + identities +
            ", components=" + components +
            ", dependencies=" + dependencies +
            ", failures=" + failures +
            '}';
    }

}
