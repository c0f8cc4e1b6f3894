package com.torronix.scan.model.event;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.dependency.ComponentIdentity;
import com.torronix.scan.model.event.dependency.Dependency;
import com.torronix.scan.model.event.dependency.IdsEvent;

import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ResolutionResult implements Reportable {

    public final Map<Long, ComponentIdentity> identities;
    public final Map<Long, Dependency> components;
    public final Map<Long, IdsEvent> dependencies;
    public final Map<Long, ExceptionTree_1_0> failures;

    public ResolutionResult(Map<Long, ComponentIdentity> identities, Map<Long, Dependency> components, Map<Long, IdsEvent> dependencies, Map<Long, ExceptionTree_1_0> failures) {
        this.identities = identities;
        this.components = components;
        this.dependencies = dependencies;
        this.failures = failures;
    }

    @Override
    public String toString() {
        return "ResolutionResult{" + "identities=" + identities + ", components=" + components + ", dependencies=" + dependencies + ", failures=" + failures + "}";
    }
}
