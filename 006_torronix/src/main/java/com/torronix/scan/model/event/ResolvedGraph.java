package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.dependency.Attribute;
import com.torronix.scan.model.event.dependency.ComponentIdentity;
import com.torronix.scan.model.event.dependency.ComponentSelection;
import com.torronix.scan.model.event.dependency.Dependency;
import com.torronix.scan.model.event.dependency.Message;
import com.torronix.scan.model.event.dependency.ModuleIdentity;
import com.torronix.scan.model.event.dependency.Variant;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ResolvedGraph implements Reportable {

    public final List<ComponentIdentity> identities;
    public final List<ComponentSelection> components;
    public final List<Dependency> dependencies;
    public final List<Long> failureIds;
    public final List<Message> selectionDescriptors;
    public final List<Attribute> attributes;
    public final List<ModuleIdentity> capabilities;
    public final List<Variant> variants;

    public ResolvedGraph(List<ComponentIdentity> identities, List<ComponentSelection> components, List<Dependency> dependencies, List<Long> failureIds, List<Message> selectionDescriptors, List<Attribute> attributes, List<ModuleIdentity> capabilities, List<Variant> variants) {
        this.identities = identities;
        this.components = components;
        this.dependencies = dependencies;
        this.failureIds = failureIds;
        this.selectionDescriptors = selectionDescriptors;
        this.attributes = attributes;
        this.capabilities = capabilities;
        this.variants = variants;
    }

    @Override
    public String toString() {
        return "ResolvedGraph{" + "identities=" + identities + ", components=" + components + ", dependencies=" + dependencies + ", failureIds=" + failureIds + ", selectionDescriptors=" + selectionDescriptors + ", attributes=" + attributes + ", capabilities=" + capabilities + ", variants=" + variants + "}";
    }
}
