package com.torronix.scan.eventmodel.build.dependency;

import com.torronix.scan.eventmodel.build.failure.Failure;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.resolution.SelectionReason;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class Dependency implements Reportable {

    public final ComponentIdentity requested;
    public final Integer componentId;
    public final ComponentIdentity attempted;
    public final SelectionReason attemptedReason;
    public final Failure failure;

    public Dependency(ComponentIdentity requested, Integer componentId, ComponentIdentity attempted, SelectionReason attemptedReason, Failure failure) {
        this.requested = requested;
        this.componentId = componentId;
        this.attempted = attempted;
        this.attemptedReason = attemptedReason;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "Dependency{" + "requested=" + requested + ", componentId=" + componentId + ", attempted=" + attempted + ", attemptedReason=" + attemptedReason + ", failure=" + failure + "}";
    }
}
