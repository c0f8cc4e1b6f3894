package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.dependency.Attributes;
import com.torronix.scan.model.event.dependency.ComponentIdentity;
import com.torronix.scan.model.event.dependency.ListEvent;
import com.torronix.scan.model.event.dependency.Message;
import com.torronix.scan.model.event.dependency.ModuleId;
import com.torronix.scan.model.event.dependency.ResolvedVariant;
import com.torronix.scan.model.event.dependency.Selection;

import java.util.List;
import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class VariantResult implements Reportable {

    public final Map<Long, ComponentIdentity> identities;
    public final Map<Long, Selection> components;
    public final Map<Long, ListEvent> dependencies;
    public final List<Long> failureIds;
    public final Map<Long, Message> selectionDescriptors;
    public final Map<Long, Attributes> attributes;
    public final Map<Long, ModuleId> capabilities;
    public final Map<Long, ResolvedVariant> variants;

    public VariantResult(Map<Long, ComponentIdentity> identities, Map<Long, Selection> components, Map<Long, ListEvent> dependencies, List<Long> failureIds, Map<Long, Message> selectionDescriptors, Map<Long, Attributes> attributes, Map<Long, ModuleId> capabilities, Map<Long, ResolvedVariant> variants) {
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
        return "VariantResult{" + "identities=" + identities + ", components=" + components + ", dependencies=" + dependencies + ", failureIds=" + failureIds + ", selectionDescriptors=" + selectionDescriptors + ", attributes=" + attributes + ", capabilities=" + capabilities + ", variants=" + variants + "}";
    }
}
