/*
 * Adds no fields to 1_1 but narrows the components map to Component_2_1 values. Passing that map
 * up compiles only because Component_2_1 is a subtype of Component_2_0.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_0;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.Component_2_1;

import java.util.List;
import java.util.Map;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.16", until = "2.3")
public class ConfigurationResolutionData_1_2 extends ConfigurationResolutionData_1_1 {
    /**
     * equals and hashCode come from 1_1, whose getClass checks keep a 1_2 from equaling a 1_1 that
     * holds the same data; only toString is overridden, to print this class name.
     */
    @JsonCreator
    public ConfigurationResolutionData_1_2(
        @HashId Map<Long, ? extends ComponentIdentity> identities,
        @HashId Map<Long, ? extends Component_2_1> components,
        @HashId Map<Long, ? extends ComponentDependency_2_0> dependencies,
        @HashId List<Long> failureIds
    ) {
        super(identities, components, dependencies, failureIds);
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionData_1_2{" +
            "failureIds=" + failureIds +
            ", identities=" + Utils.asStableString(identities) +
            ", components=" + Utils.asStableString(components) +
            ", dependencies=" + Utils.asStableString(dependencies) +
            ", failures=" + Utils.asStableString(failures) +
        '}';
    }
}
