/*
 * Holds configuration resolution data as plain lists instead of the id-keyed maps of the 1_x
 * classes, and does not extend them. It covers the same kinds of data as 1_3, with the newer
 * Component_3_0, ComponentDependency_3_0 and Variant_2_0 element types. It defines no equals or
 * hashCode, so instances compare by identity, and toString prints the lists directly rather than
 * through Utils.asStableString.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_3_0;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ComponentSelectionDescriptor_1_0;
import com.torronix.scan.eventmodel.dependencies.Component_3_0;
import com.torronix.scan.eventmodel.dependencies.Variant_2_0;

import java.util.List;

@GradleVersion(since = "5.0")
@PluginVersion(since = "3.2")
public class ConfigurationResolutionData_2_0 implements EventData {
    public final List<? extends ComponentIdentity> identities;
    public final List<? extends Component_3_0> components;
    public final List<? extends ComponentDependency_3_0> dependencies;
    public final List<Long> failureIds;
    public final List<? extends ComponentSelectionDescriptor_1_0> selectionDescriptors;

    /**
     * These three lists are marked with a later Gradle version than the class itself.
     */
    @GradleVersion(since = "5.6")
    public final List<? extends Attribute_1_0> attributes;

    @GradleVersion(since = "5.6")
    public final List<? extends Capability_1_0> capabilities;

    @GradleVersion(since = "5.6")
    public final List<? extends Variant_2_0> variants;

    @JsonCreator
    public ConfigurationResolutionData_2_0(
        List<? extends ComponentIdentity> identities,
        List<? extends Component_3_0> components,
        List<? extends ComponentDependency_3_0> dependencies,
        @HashId List<Long> failureIds,
        List<? extends ComponentSelectionDescriptor_1_0> selectionDescriptors,
        List<? extends Attribute_1_0> attributes,
        List<? extends Capability_1_0> capabilities,
        List<? extends Variant_2_0> variants
    ) {
        // Every list goes through checkNonNullValues alone, with no checkNotNull wrapper on any of
        // them, unlike the map-based classes, where the core maps were also wrapped.
        this.identities = Preconditions.checkNonNullValues(identities);
        this.components = Preconditions.checkNonNullValues(components);
        this.dependencies = Preconditions.checkNonNullValues(dependencies);
        this.failureIds = Preconditions.checkNonNullValues(failureIds);
        this.selectionDescriptors = Preconditions.checkNonNullValues(selectionDescriptors);
        this.attributes = Preconditions.checkNonNullValues(attributes);
        this.capabilities = Preconditions.checkNonNullValues(capabilities);
        this.variants = Preconditions.checkNonNullValues(variants);
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionData_2_0{" +
            "identities=" + identities +
            ", components=" + components +
            ", dependencies=" + dependencies +
            ", failureIds=" + failureIds +
            ", selectionDescriptors=" + selectionDescriptors +
            ", attributes=" + attributes +
            ", capabilities=" + capabilities +
            ", variants=" + variants +
        '}';
    }
}
