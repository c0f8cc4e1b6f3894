package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.dependency.ComponentIdentity;
import com.torronix.scan.model.event.dependency.ComponentSelection;
import com.torronix.scan.model.event.dependency.IdsEvent;

import java.util.List;
import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ComponentResult implements Reportable {

    public final Map<Long, ComponentIdentity> identities;
    public final Map<Long, ComponentSelection> components;
    public final Map<Long, IdsEvent> dependencies;
    public final List<Long> failureIds;

    public ComponentResult(Map<Long, ComponentIdentity> identities, Map<Long, ComponentSelection> components, Map<Long, IdsEvent> dependencies, List<Long> failureIds) {
        this.identities = identities;
        this.components = components;
        this.dependencies = dependencies;
        this.failureIds = failureIds;
    }

    @Override
    public String toString() {
        return "ComponentResult{" + "identities=" + identities + ", components=" + components + ", dependencies=" + dependencies + ", failureIds=" + failureIds + "}";
    }
}
