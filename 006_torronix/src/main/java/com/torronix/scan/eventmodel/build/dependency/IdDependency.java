package com.torronix.scan.eventmodel.build.dependency;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class IdDependency implements Reportable {

    public final Long requested;
    public final Long to;
    public final Long attempted;
    public final Integer attemptedReason;

    public IdDependency(Long requested, Long to, Long attempted, Integer attemptedReason) {
        this.requested = requested;
        this.to = to;
        this.attempted = attempted;
        this.attemptedReason = attemptedReason;
    }

    @Override
    public String toString() {
        return "IdDependency{" + "requested=" + requested + ", to=" + to + ", attempted=" + attempted + ", attemptedReason=" + attemptedReason + "}";
    }
}
