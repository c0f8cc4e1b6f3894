package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.dependency.ComponentIdentity;
import com.torronix.scan.model.event.dependency.Dependency;
import com.torronix.scan.model.event.dependency.IdsEvent;

import java.util.List;
import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ResolutionEvent implements Reportable {

    public final Map<Long, ComponentIdentity> identities;
    public final Map<Long, Dependency> components;
    public final Map<Long, IdsEvent> dependencies;
    public final List<Long> failureIds;

    public ResolutionEvent(Map<Long, ComponentIdentity> identities, Map<Long, Dependency> components, Map<Long, IdsEvent> dependencies, List<Long> failureIds) {
        this.identities = identities;
        this.components = components;
        this.dependencies = dependencies;
        this.failureIds = failureIds;
    }

    @Override
    public String toString() {
        return "ResolutionEvent{" + "identities=" + identities + ", components=" + components + ", dependencies=" + dependencies + ", failureIds=" + failureIds + "}";
    }
}
