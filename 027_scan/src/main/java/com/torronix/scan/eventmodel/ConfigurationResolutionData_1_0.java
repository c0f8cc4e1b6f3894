/*
 * Holds the results of resolving a dependency configuration as maps from long ids to identities,
 * components, dependencies and, optionally, failure trees. The constructor stores each map after
 * the Preconditions checks. equals, hashCode and toString are written out by hand, and the
 * subclasses ConfigurationResolutionData_1_1 through _1_3 extend them through super calls.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_0;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.Component_2_0;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

import java.util.Map;
import java.util.Objects;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.3", until = "1.13")
public class ConfigurationResolutionData_1_0 implements EventData {
    public final Map<Long, ? extends ComponentIdentity> identities;
    public final Map<Long, ? extends Component_2_0> components;
    public final Map<Long, ? extends ComponentDependency_2_0> dependencies;

    /**
     * This map skips the checkNotNull wrapper that the other three get and goes only through
     * checkNonNullValues.
     */
    @Nullable
    public final Map<Long, ? extends ExceptionTree_1_0> failures;

    @JsonCreator
    public ConfigurationResolutionData_1_0(
        @HashId Map<Long, ? extends ComponentIdentity> identities,
        @HashId Map<Long, ? extends Component_2_0> components,
        @HashId Map<Long, ? extends ComponentDependency_2_0> dependencies,
        @Nullable @HashId Map<Long, ? extends ExceptionTree_1_0> failures
    ) {
        this.identities = Preconditions.checkNonNullValues(checkNotNull(identities));
        this.components = Preconditions.checkNonNullValues(checkNotNull(components));
        this.dependencies = Preconditions.checkNonNullValues(checkNotNull(dependencies));
        this.failures = Preconditions.checkNonNullValues(failures);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because it compares getClass instead of using instanceof, an instance never equals a
        // subclass instance such as ConfigurationResolutionData_1_1, even when the maps match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ConfigurationResolutionData_1_0 that = (ConfigurationResolutionData_1_0) o;

        if (!identities.equals(that.identities)) {
            return false;
        }
        if (!components.equals(that.components)) {
            return false;
        }
        if (!dependencies.equals(that.dependencies)) {
            return false;
        }
        // Objects.equals handles the nullable failures map: two nulls are equal, and one null
        // against a map is not.
        return Objects.equals(failures, that.failures);
    }

    @Override
    public int hashCode() {
        // Combines the four hashes with the multiply-by-31 scheme, so field order matters;
        // Objects.hashCode makes a null failures map contribute 0.
        int result = identities.hashCode();
        result = 31 * result + components.hashCode();
        result = 31 * result + dependencies.hashCode();
        result = 31 * result + Objects.hashCode(failures);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionData_1_0{" +
            "identities=" + Utils.asStableString(identities) +
            ", components=" + Utils.asStableString(components) +
            ", dependencies=" + Utils.asStableString(dependencies) +
            ", failures=" + Utils.asStableString(failures) +
        '}';
    }
}
