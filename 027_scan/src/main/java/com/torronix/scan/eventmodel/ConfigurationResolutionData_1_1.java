/*
 * Extends the 1_0 resolution data with a list of failure ids in place of the failures map, which
 * it passes to the superclass as null.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_0;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.Component_2_0;

import java.util.List;
import java.util.Map;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.14", until = "1.15")
public class ConfigurationResolutionData_1_1 extends ConfigurationResolutionData_1_0 {
    public final List<Long> failureIds;

    @JsonCreator
    public ConfigurationResolutionData_1_1(
        @HashId Map<Long, ? extends ComponentIdentity> identities,
        @HashId Map<Long, ? extends Component_2_0> components,
        @HashId Map<Long, ? extends ComponentDependency_2_0> dependencies,
        @HashId List<Long> failureIds
    ) {
        // Because null is passed here, the inherited failures field is null in every instance of
        // this class and of its subclasses. The superclass equality and hash therefore differ only
        // on the three maps.
        super(identities, components, dependencies, null);
        this.failureIds = Preconditions.checkNonNullValues(failureIds);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        ConfigurationResolutionData_1_1 that = (ConfigurationResolutionData_1_1) o;

        // failureIds may be null, so it is compared null-safely after super.equals has already
        // checked the class and the inherited maps.
        return failureIds != null ? failureIds.equals(that.failureIds) : that.failureIds == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Adds failureIds to the parent hash with the same factor of 31, using 0 for a null list.
        result = 31 * result + (failureIds != null ? failureIds.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionData_1_1{" +
            "failureIds=" + failureIds +
            ", identities=" + Utils.asStableString(identities) +
            ", components=" + Utils.asStableString(components) +
            ", dependencies=" + Utils.asStableString(dependencies) +
            ", failures=" + Utils.asStableString(failures) +
        '}';
    }
}
