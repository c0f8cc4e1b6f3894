/*
 * Extends 1_2 with four more id-keyed maps: selection descriptors, attributes, capabilities and
 * variants. The inherited maps narrow again to Component_2_2 and ComponentDependency_2_1 values,
 * which must be subtypes of the types the parent constructor takes. equals and hashCode defer to
 * the parent first and then fold in the new maps. toString lists the new fields before the
 * inherited ones.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_1;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ComponentSelectionDescriptor_1_0;
import com.torronix.scan.eventmodel.dependencies.Component_2_2;
import com.torronix.scan.eventmodel.dependencies.Variant_1_0;

import java.util.List;
import java.util.Map;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "5.0")
@PluginVersion(since = "2.4", until = "3.1")
public class ConfigurationResolutionData_1_3 extends ConfigurationResolutionData_1_2 {
    public final Map<Long, ? extends ComponentSelectionDescriptor_1_0> selectionDescriptors;

    /**
     * This map and the next two carry a later Gradle since version than the class. The constructor
     * skips checkNotNull for all three, and equals and hashCode test each of them for null.
     */
    @GradleVersion(since = "5.6")
    public final Map<Long, ? extends Attribute_1_0> attributes;

    @GradleVersion(since = "5.6")
    public final Map<Long, ? extends Capability_1_0> capabilities;

    @GradleVersion(since = "5.6")
    public final Map<Long, ? extends Variant_1_0> variants;

    @JsonCreator
    public ConfigurationResolutionData_1_3(
        @HashId Map<Long, ? extends ComponentIdentity> identities,
        @HashId Map<Long, ? extends Component_2_2> components,
        @HashId Map<Long, ? extends ComponentDependency_2_1> dependencies,
        @HashId List<Long> failureIds,
        @HashId Map<Long, ? extends ComponentSelectionDescriptor_1_0> selectionDescriptors,
        @HashId Map<Long, ? extends Attribute_1_0> attributes,
        @HashId Map<Long, ? extends Capability_1_0> capabilities,
        @HashId Map<Long, ? extends Variant_1_0> variants
    ) {
        super(identities, components, dependencies, failureIds);
        // Only selectionDescriptors is wrapped in checkNotNull. The other three new maps go
        // through checkNonNullValues alone, and equals and hashCode treat them as possibly null.
        this.selectionDescriptors = Preconditions.checkNonNullValues(checkNotNull(selectionDescriptors));
        this.attributes = Preconditions.checkNonNullValues(attributes);
        this.capabilities = Preconditions.checkNonNullValues(capabilities);
        this.variants = Preconditions.checkNonNullValues(variants);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // super.equals already repeats the class check and compares the inherited maps and
        // failureIds, so only the four new maps are compared below.
        if (!super.equals(o)) {
            return false;
        }

        ConfigurationResolutionData_1_3 that = (ConfigurationResolutionData_1_3) o;

        // Compared without a null guard, unlike the three maps that follow.
        if (!this.selectionDescriptors.equals(that.selectionDescriptors)) {
            return false;
        }
        if (this.attributes != null ? !this.attributes.equals(that.attributes) : that.attributes != null) {
            return false;
        }
        if (this.capabilities != null ? !this.capabilities.equals(that.capabilities) : that.capabilities != null) {
            return false;
        }
        return this.variants != null ? this.variants.equals(that.variants) : that.variants == null;
    }

    @Override
    public int hashCode() {
        // Starts from the parent hash, which already folds in the three 1_0 maps, failures and
        // failureIds. It then mixes in the four new maps with a factor of 31, using 0 for each
        // null one.
        int result = super.hashCode();
        result = 31 * result + this.selectionDescriptors.hashCode();
        result = 31 * result + (this.attributes != null ? this.attributes.hashCode() : 0);
        result = 31 * result + (this.capabilities != null ? this.capabilities.hashCode() : 0);
        result = 31 * result + (this.variants != null ? this.variants.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigurationResolutionData_1_3{" +
            "selectionDescriptors=" + Utils.asStableString(selectionDescriptors) +
            ", attributes=" + Utils.asStableString(attributes) +
            ", capabilities=" + Utils.asStableString(capabilities) +
            ", variants=" + Utils.asStableString(variants) +
            ", failureIds=" + failureIds +
            ", identities=" + Utils.asStableString(identities) +
            ", components=" + Utils.asStableString(components) +
            ", dependencies=" + Utils.asStableString(dependencies) +
            ", failures=" + Utils.asStableString(failures) +
        '}';
    }
}
